/*
 * A Glide ResourceDecoder that claims every File and wraps it unchanged in a FileResource,
 * ignoring the requested width, height and options, so the decoded result is the file itself.
 */
package fileloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import java.io.File;

public class FileModelLoader implements ResourceDecoder<File, File> {

    @Override
    public Resource<File> decode(@NonNull File file, int i, int i1, @NonNull Options options) {
        return new FileResource(file);
    }


    @Override
    public boolean handles(@NonNull File file, @NonNull Options options) {
        return true;
    }
}
