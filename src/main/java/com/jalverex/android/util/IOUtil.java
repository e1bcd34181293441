package com.jalverex.android.util;

import java.io.File;

/**
 * Static file and path helpers. Most of them reject a null argument with IllegalArgumentException.
 */
public class IOUtil {

    /**
     * Attempts to create a directory if it does not exist, returning true if it already existed
     * as a directory or if it had to create a new one. Will return false if the file exists but
     * is not a directory, or if there was an error creating the directory
     *
     * @param file The directory to check or create
     * @return If the directory existed, or if it was created
     */
    public static boolean mkdirIfNotExists(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Cannot check if a null file exists");
        }

        if (!file.exists()) {
            // mkdir creates only the last level, so a missing parent directory makes this return
            // false.
            return file.mkdir();
        }
        return file.isDirectory();
    }

    /**
     * Given the full path of a file, returns the name of the file without the rest of the path
     *
     * @param filepath The full path for the file
     * @return The filename alone
     */
    public static String getLastPathComponent(String filepath) {
        if (filepath == null) {
            throw new IllegalArgumentException("Can not get last path component of a null path");
        }

        int lastSlashIndex = filepath.lastIndexOf('/');

        // For example, "a/b.txt" gives "b.txt" and "a/" throws. "b.txt", having no slash, is
        // returned unchanged.
        if (lastSlashIndex != -1 && filepath.length() > lastSlashIndex + 1) {
            return filepath.substring(lastSlashIndex + 1);
        } else if (lastSlashIndex != -1 && filepath.length() == lastSlashIndex + 1) {
            throw new IllegalArgumentException("Invalid path, ended on a '/': " + filepath);
        }

        return filepath;
    }

    /**
     * Given a file object, returns the name of the file without the rest of the path
     *
     * @param file The file to find the name of
     * @return The filename alone
     */
    public static String getLastPathComponent(File file) {
        // A null file throws NullPointerException here rather than IllegalArgumentException.
        return getLastPathComponent(file.getAbsolutePath());
    }

    /**
     * Deletes a file - or deletes all files listed in a folder - recursively (i.e. including
     * subfolders of folders). Returns false if any of the files could not be deleted
     *
     * @param file The file or folder to be deleted
     * @return False if any of the files could not be deleted, else true if everything was
     * deleted or the file does not exist
     */
    public static boolean deleteFileRecursive(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Cannot delete a null file");
        }

        if (!file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return false;
            }
            for (File child : children) {
                // Stops at the first child that cannot be deleted, leaving the later children and
                // this folder in place.
                if (!deleteFileRecursive(child)) {
                    return false;
                }
            }
        }

        // Children are removed first because File.delete only removes an empty directory.
        return file.delete();
    }

    /**
     * Deletes the contents of a folder recursively
     *
     * @param folder the folder containing the contents to delete
     * @return true if all folder contents were deleted, false otherwise
     * @see #deleteFileRecursive(File)
     */
    public static boolean deleteContentsOfDirRecursive(File folder) {
        if (folder == null) {
            throw new IllegalArgumentException("Cannot delete contents of a null file");
        }

        if (!folder.exists()) {
            return true;
        }

        // Only the children are removed and the folder itself stays. A path that exists but is a
        // plain file counts as success and is left untouched.
        if (folder.isDirectory()) {
            File[] children = folder.listFiles();
            if (children == null) {
                return false;
            }
            for (File child : children) {
                if (!deleteFileRecursive(child)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The comparison is case-sensitive, so "photo.JPG" does not match "jpg". A null extension
     * matches names with no dot or ending in a dot.
     */
    public static boolean fileHasExtension(File file, String extension) {
        String fileExtension = getFileExtension(file);

        if (fileExtension == null) {
            return extension == null;
        }

        return fileExtension.equals(extension);
    }

    /**
     * Given a file, returns the literal string found after the LAST '.' found in the filename.
     * Could be null if the last index of '.' is at the end of the file or is not in the file
     *
     * @param file The file to get the extension of
     * @return The string following the last '.'
     */
    public static String getFileExtension(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Cannot get the extension of a null file");
        }

        String filename = file.getName();
        return getFilenameExtension(filename);
    }

    /**
     * @see #getFileExtension(File)
     */
    public static String getFilenameExtension(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Cannot get extension of a null filename");
        }

        int lastIndexOfDot = filename.lastIndexOf('.');
        // For example, "a.tar.gz" gives "gz", while both "name." and "name" give null.
        if (lastIndexOfDot != -1 && filename.length() > lastIndexOfDot + 1) {
            return filename.substring(lastIndexOfDot + 1);
        }
        return null;
    }

    public static String filenameWithoutExtension(File file) {
        //Get the filename without the path
        if (file == null) {
            throw new IllegalArgumentException("A null file does not have a filename");
        }
        String filename = file.getName();
        return filenameWithoutExtension(filename);
    }

    public static String filenameWithoutExtension(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Filename cannot be null");
        }
        int lastIndexOfDot = filename.lastIndexOf('.');
        // Cuts at the last dot, so "a.tar.gz" gives "a.tar" and "name." gives "name".
        if (lastIndexOfDot != -1) {
            return filename.substring(0, lastIndexOfDot);
        }
        return filename;
    }
}
