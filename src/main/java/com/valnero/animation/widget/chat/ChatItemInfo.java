/*
 * Holds one conversation entry: the speaking role, its message, display timing, refusal and recall
 * hints, optional dubbing audio and a new-message sound. It is Serializable, and Gson reads and
 * writes the role and message fields through the ChatJsonTypes adapter. setRefuseHint rebuilds the
 * refusal hint text and its styled word list together, adding a six-character suffix when
 * isFriendVerify is on, and getRefuseHint strips it again. Replacing the message drops the dubbing
 * audio unless the new message is a text or system text message.
 */
package com.valnero.animation.widget.chat;

import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.utils.EditTextUtils;
import com.valnero.animation.utils.UID;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ChatItemInfo implements Serializable {

    @JsonAdapter(ChatJsonTypes.class)
    private RoleInfo roleInfo;
    @JsonAdapter(ChatJsonTypes.class)
    private MessageInfo messageInfo;

    //间隔多久展示下一个气泡的倍率
    private float showInterval = 1;
    //是否拒收
    private boolean isRefused = false;
    //是否开启了好友验证
    private boolean isFriendVerify = false;
    //发生时间
    private long tUs;
    //撤回时间点
    private long recallTimeUs = 0L;
    //是否撤回
    private boolean isRecalled;
    //消息标识
    private String id;
    //拒收提示
    private LineInfo refuseHintLineInfo;
    //提前配音语音地址
    private String peiYinAudio;
    //提前配音语音时长
    private long peiYinAudioDurationUs;
    //新消息提示音地址
    private String newMessageAudio;
    //消息被撤回后的系统提示
    private LineInfo recallMessageLineInfo;

    /**
     * Each item gets its own refusal and recall line info from the config factories. isRecalled
     * starts false and tUs starts at 0.
     */
    public ChatItemInfo(RoleInfo roleInfo, MessageInfo messageInfo) {
        this.isRecalled = false;
        this.roleInfo = roleInfo;
        this.messageInfo = messageInfo;
        refuseHintLineInfo = RefuseMessageConfig.createRefuseMessageLineInfo();
        recallMessageLineInfo = RecallMessageConfig.createRecallMessageLineInfo();
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        // Checks the incoming message, not the current one. Switching to any type other than text
        // or system text clears the audio path and its duration.
        if (!isPeiYinAvailable(messageInfo)){
            clearPeiYin();
        }
        this.messageInfo = messageInfo;
    }

    private boolean isPeiYinAvailable(MessageInfo messageInfo){
        if(messageInfo == null){
            return false;
        }
        // SystemImgMessageInfo is not accepted here, although isSystemMessage counts it as a
        // system message.
        if(messageInfo instanceof TextMessageInfo){
            return true;
        }
        if(messageInfo instanceof SystemMessageInfo){
            return true;
        }
        return false;
    }

    private void clearPeiYin(){
        // Sets an empty path and a zero duration, which makes hasPeiYin return false.
        setPeiYinAudio("",0);
    }

    public float getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(float showInterval) {
        this.showInterval = showInterval;
    }

    public boolean isRefused() {
        return isRefused;
    }

    public void setRefused(boolean refused) {
        isRefused = refused;
    }

    public boolean isSystemMessage() {
        if (messageInfo == null) return false;
        if (messageInfo instanceof SystemMessageInfo || messageInfo instanceof SystemImgMessageInfo)
            return true;
        else
            return false;
    }

    public boolean isRight() {
        // Requires a non-null roleInfo; a null role throws NullPointerException.
        return roleInfo.isSelf();
    }

    public long getTUs() {
        return tUs;
    }

    public void setTUs(long tUs) {
        this.tUs = tUs;
    }

    public long getRecallTimeUs() {
        return recallTimeUs;
    }

    public void setRecallTimeUs(long recallTimeUs) {
        this.recallTimeUs = recallTimeUs;
    }

    public boolean isRecalled() {
        return isRecalled;
    }

    public void setRecalled(boolean recalled) {
        isRecalled = recalled;
    }

    public String getId() {
        // Assigned on the first call and then kept, so repeated calls return the same id, and the
        // field is serialized with the item once set.
        if (TextUtils.isEmpty(id)) {
            id = "chatItemId_" + UID.next();
        }
        return id;
    }

    public boolean isFriendVerify() {
        return isFriendVerify;
    }

    public void setFriendVerify(boolean friendVerify) {
        isFriendVerify = friendVerify;
    }

    public LineInfo getRefuseHintLineInfo() {
        return refuseHintLineInfo;
    }

    public void setRefuseHintLineInfo(LineInfo refuseHintLineInfo) {
        this.refuseHintLineInfo = refuseHintLineInfo;
    }

    /**
     * 用于展示的拒收提示
     * 如果打开了好友验证，则去掉末尾的"发送朋友验证"字样
     *
     * @return String
     */
    public String getRefuseHint() {
        // Returns an empty string when there is no refusal line info.
        String refuseMsg = "";
        if (refuseHintLineInfo != null) {
            refuseMsg = refuseHintLineInfo.getStr();
            //根据好友验证模式，截断最后的"发送朋友验证"
            if (isFriendVerify && refuseMsg.endsWith("\u53d1\u9001\u670b\u53cb\u9a8c\u8bc1")) {
                // The six-character suffix that setRefuseHint adds is cut only when the stored
                // string ends with it. Toggling isFriendVerify between set and get changes what
                // is cut.
                refuseMsg = refuseMsg.substring(0, refuseMsg.length() - 6);
            }
        }
        return refuseMsg;
    }

    public void setRefuseHint(String refuseMsg) {
        // Does nothing without refusal line info. The stored text keeps its newlines, while the
        // word list is built from the text with newlines removed.
        if (refuseHintLineInfo != null) {
            //根据好友验证模式，添加"发送朋友验证"字样
            if (isFriendVerify) {
                refuseMsg = refuseMsg + "\u53d1\u9001\u670b\u53cb\u9a8c\u8bc1";
            }

            refuseHintLineInfo.setStr(refuseMsg);

            ArrayList<WordInfo> tWordInfoList = new ArrayList<>();
            ArrayList<String> splitWords = EditTextUtils.splitStrWidthEmoji(refuseMsg.replace("\n", ""));
            // With friend verification on, the last six split words get the verification colour. A
            // 4-character message plus the suffix splits into 10 words, and indices 4 to 9 are
            // coloured, as long as each suffix character splits into its own word.
            for (int i = 0; i < splitWords.size(); i++) {
                //将文本分割成单个文字
                String word = EditTextUtils.getWord(splitWords, i);
                //设置文字样式
                WordInfo wordInfo = new WordInfo();
                tWordInfoList.add(wordInfo);
                wordInfo.setText(word);
                //根据分割后的实际文字数量，决定字体颜色、字体大小
                if (isFriendVerify && i >= splitWords.size() - 6) {
                    //好友验证提示文字的颜色
                    wordInfo.setColor("#6D738A");
                    // Both branches use size 20, so only the colour differs.
                    wordInfo.setSize(20);
                } else {
                    //默认提醒文字为灰色
                    wordInfo.setColor("#999999");
                    //设置为默认大小
                    wordInfo.setSize(20);
                }
            }
            // Each call replaces the whole word list and sets the render mode again.
            refuseHintLineInfo.setWordInfos(tWordInfoList);
            refuseHintLineInfo.setRenderMode(3);
        }
    }

    public String getPeiYinAudio() {
        return peiYinAudio;
    }

    public long getPeiYinAudioDurationUs() {
        return peiYinAudioDurationUs;
    }

    public void setPeiYinAudioDurationUs(long peiYinAudioDurationUs) {
        this.peiYinAudioDurationUs = peiYinAudioDurationUs;
    }

    public void setPeiYinAudio(String peiYinAudio,long peiYinAudioDurationUs) {
        this.peiYinAudio = peiYinAudio;
        this.peiYinAudioDurationUs = peiYinAudioDurationUs;
    }

    public boolean hasPeiYin(){
        // Only the path decides the result; the stored duration is not checked.
        if(TextUtils.isEmpty(peiYinAudio)){
            return false;
        }
        return true;
    }

    public String getNewMessageAudio() {
        // Each call checks again that the file exists and that MediaInfo can prepare it and finds
        // an audio track. Otherwise it returns an empty string and leaves the stored path
        // unchanged.
        if(TextUtils.isEmpty(newMessageAudio)){
            return "";
        }
        File file = new File(newMessageAudio);
        if(!file.exists()){
            return "";
        }
        MediaInfo mediaInfo = new MediaInfo(newMessageAudio);
        if(!mediaInfo.prepare() || !mediaInfo.isHaveAudio()){
            return "";
        }
        return newMessageAudio;
    }

    public void setNewMessageAudio(String newMessageAudio) {
        this.newMessageAudio = newMessageAudio;
    }

    /**
     * 用于展示的撤回提示
     *
     * @return String
     */
    public String getRecallHint() {
        // Throws NullPointerException if setRecallMessageLineInfo was given null.
        return recallMessageLineInfo.getStr();
    }

    public void setRecallHint(String recallMsg) {
        recallMessageLineInfo.setStr(recallMsg);
    }

    public LineInfo getRecallMessageLineInfo() {
        return recallMessageLineInfo;
    }

    public void setRecallMessageLineInfo(LineInfo recallMessageLineInfo) {
        this.recallMessageLineInfo = recallMessageLineInfo;
    }
}
