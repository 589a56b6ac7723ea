package media;

import java.io.File;

/** Makes sure the folders of the recorder's files are there before a file is written. */
public final class FileUtils2 {

    private FileUtils2() {
    }

    /** Creates the folder the file goes in. */
    public static void checkFilePath(String filePath) {
        File parent = new File(filePath).getParentFile();
        if (parent != null) {
            checkFolder(parent);
        }
    }

    public static void checkFolder(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static void checkFolderPath(String folderPath) {
        checkFolder(new File(folderPath));
    }
}
