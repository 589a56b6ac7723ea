/*
 * Holds the privacy and user agreement addresses, read once from string resources when the class
 * first loads.
 */
package constants;

import app.resource.ResourceUtils;

import com.solvalin.wordsaying.R;

public final class AgreementUrls {
    // 隐私条约地址
    public final static String privacyAgreement=ResourceUtils.getString(R.string.app_ysxy);
    // 用户条约地址
    public final static String userAgreement=ResourceUtils.getString(R.string.app_yhxy);
}
