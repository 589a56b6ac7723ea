/*
 * Callback contract that receives a possibly null payload when a result arrives.
 */
package callback

interface ResultListener : Listener {
    fun onResult(payload: Payload?)
}
