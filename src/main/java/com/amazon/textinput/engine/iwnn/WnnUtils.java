package com.amazon.textinput.engine.iwnn;

import android.content.Context;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for miscellaneous operations.
 */
@SuppressWarnings("unused")
public final class WnnUtils implements ObjectConstructor {
  private static final String TAG = "WnnUtils";

  /**
   * Reads the content of configuration template from the asset.
   *
   * @param fileName
   *   The path to the template file.
   *
   * @return
   *   The content of configuration template, or an empty string if any error occurs.
   */
  public static String readConfigTemplateFromAssets(Context context, String fileName) {
    String content = "";
    // The stream is always closed. On failure the empty default is returned, so callers cannot
    // tell a failed read from an empty file.
    try (final InputStream stream = context.getAssets().open(fileName)) {
      content = readStream(stream);
    } catch (IOException ioe) {
      Log.e(TAG, "Failed to read configuration template file!", ioe);
    }
    return content;
  }

  /**
   * Checks if the version files in assets and data directories are matched.
   *
   * @param context
   *   The context to access the resources.
   *
   * @param versionFileInAssets
   *   The path to the version file in assets.
   *
   * @param versionFileInData
   *   The path to the version file in the data directory.
   *
   * @return
   *   true means the versions are matched, otherwise not.
   */
  public static boolean checkVersionMatched(Context context, String versionFileInAssets,
      String versionFileInData) {
    boolean matched = false;

    try (final InputStream inAssets = context.getAssets().open(versionFileInAssets)) {
      // Nesting ensures the asset stream still closes if the data file cannot be opened. A missing
      // file on either side yields false.
      try (final InputStream inData = new FileInputStream(versionFileInData)) {
        final String versionInAsset = readStream(inAssets);
        final String versionInData = readStream(inData);
        Log.d(TAG, "versionInAsset: " + versionInAsset + " versionInData: " + versionInData);
        // Exact comparison, including whitespace. readStream yields empty strings on read errors,
        // and two of those count as matched.
        matched = versionInAsset.equals(versionInData);
      }
    } catch (IOException ioe) {
      Log.w(TAG, "Version file is not available!", ioe);
    }
    return matched;
  }

  /**
   * Replicates data files of Omron software keyboard from assets folder to data folder before use
   * it.
   *
   * @param context
   *   The context to access assets.
   *
   * @param rootDir
   *   The asset folder to copy from.
   *
   * @param dataDir
   *   The path to data directory.
   */
  public static void copyOmronAssetsToData(Context context, String rootDir, String dataDir) {
    File fetFileDir = new File(dataDir);
    // The result is ignored. If the directory cannot be created, every file open below fails and
    // is logged separately.
    fetFileDir.mkdirs();

    String[] list;
    try {
      list = context.getAssets().list(rootDir);
    } catch (IOException ioe) {
      Log.e(TAG, "Failed to list asset files!", ioe);
      return;
    }

    // Existing files in dataDir are truncated and overwritten.
    for (String fileName : list) {
      byte[] buffer;

      try (
          InputStream inputStream = context.getAssets().open(rootDir + "/" + fileName);
          OutputStream outputStream = new FileOutputStream(dataDir + "/" + fileName)
      ) {

        buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
          outputStream.write(buffer, 0, read);
        }
      } catch (IOException ioe) {
        // A failed file is skipped and the loop continues, so the copy can end partial.
        Log.e(TAG, "Failed to copy asset files!", ioe);
      }
    }
  }

  /**
   * Reads the content from the stream and converts it to a string with the "UTF-8" charset.
   *
   * @return Content of the stream, or an empty string if any error occurs.
   */
  public static String readStream(InputStream stream) {
    String str = "";
    try (ByteArrayOutputStream o = new ByteArrayOutputStream()) {
      final byte[] buffer = new byte[4096];
      int read;
      // This method never closes the stream; the caller owns it.
      while ((read = stream.read(buffer)) != -1) {
        o.write(buffer, 0, read);
      }
      // Decoding happens once after all reads, so multibyte characters split across buffers stay
      // intact.
      str = o.toString("UTF-8");
    } catch (IOException ioe) {
      Log.w(TAG, "Failed to read stream", ioe);
    }
    return str;
  }

  /**
   * Creates an empty {@link LinkedTreeMap}.
   */
  @Override
  public Object construct() {
    // Each call returns a new, empty, insertion-ordered map.
    return new LinkedTreeMap<>();
  }
}
