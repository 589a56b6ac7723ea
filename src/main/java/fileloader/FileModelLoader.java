package fileloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import imageloading.LoadOptions;
import imageloading.ModelLoaderFactory;

import java.io.File;

/**
 * Treats the File itself as the loaded data, with no decoding.
 */
public class FileModelLoader implements ModelLoaderFactory<File,File> {

    @Override
    public Resource<File> buildLoadData(@NonNull File file, int i, int i1, @NonNull LoadOptions options) {
        return new FileResource(file);
    }


    @Override
    public boolean handles(@NonNull File file, @NonNull LoadOptions options) {
        // Accepts every file.
        return true;
    }
}
