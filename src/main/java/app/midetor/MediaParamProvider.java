/*
 * Returns the IMediaParamImp reached through a VideoOb stored in a MediaObject's tag, and creates
 * whichever of them is missing. Repeated calls with the same object therefore return the same
 * instance.
 */
package app.midetor;

import com.vecore.models.MediaObject;
import com.pelvovik.model.VideoOb;
import com.dalrivio.camera.utils.IMediaParamImp;

/**
 * 封装MediaObject获取IMediaParamImp的逻辑
 */
public class MediaParamProvider {

    public IMediaParamImp getOrCreateParamImp(MediaObject mediaObject) {
        Object tag = mediaObject.getTag();
        IMediaParamImp paramImp;
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            paramImp = videoOb.getMediaParamImp();
            if (paramImp == null) {
                paramImp = new IMediaParamImp();
                videoOb.setMediaParamImp(paramImp);
            }

        } else {
            // Any tag that is not a VideoOb, null included, is replaced by a new VideoOb that
            // wraps this object.
            VideoOb videoOb = new VideoOb(mediaObject);
            paramImp = new IMediaParamImp();
            videoOb.setMediaParamImp(paramImp);
            mediaObject.setTag(videoOb);
        }
        return paramImp;
    }

}
