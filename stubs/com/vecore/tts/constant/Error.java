// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.tts.constant;

/** Why a speech synthesis failed: network, sending, waiting for the answer, writing the file. */
public enum Error {
    net, send, waiting, createFile
}
