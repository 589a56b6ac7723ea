/*
 * Wraps a local draft with its server ubid and an int status. isPending and isFinished read that
 * status; a backed-up draft not yet marked uploaded starts at 5, and any other draft, including
 * null, starts at 0.
 */
package app.multitrack.draft;

import com.pelvovik.model.ShortVideoInfoImp;

public class DraftItem {
    private ShortVideoInfoImp draft;
    private String ubid;
    private int status;

    public DraftItem(ShortVideoInfoImp draft) {
        this.draft = draft;
        if(draft!=null){
            // backed up but not marked as uploaded
            if(draft.isBackup()&&!draft.isUpload()){
                status= 5;
            }

        }
    }

    public ShortVideoInfoImp getDraft() {
        return draft;
    }

    public String getUbid() {
        return ubid;
    }

    public int getStatus() {
        return status;
    }

    public boolean isFinished(){
        return status== 3;
    }

    public boolean isPending(){
        // Pending covers both 2 and 5, so a draft flagged at construction counts as pending before
        // any setStatus call.
        return status== 2||status== 5;
    }

    public void setDraft(ShortVideoInfoImp draft) {
        this.draft = draft;
    }

    public void setUbid(String ubid) {
        this.ubid = ubid;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
