/*
 * Gathers static file helpers: getExtension and MimeTypeMap turn a path into a MIME type so
 * openFile can hand a file to another app through a FileProvider URI, loadImage fetches images
 * through Glide, and getFileIconResource maps a file name's ending to a drawable for list rows.
 * None of the methods keep state between calls.
 */
package com.student.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.credojoy.student.R;

import java.io.File;

public class FileHelper {

    // Returns the lower-cased extension including the dot, or null if there is none
    static String getExtension(String url) {
        String fileName = url;
        if(url.indexOf("?")>-1) {
            fileName = url.substring(0, url.indexOf("?"));
        }
        if(fileName.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = fileName.substring(fileName.lastIndexOf("."));
            if(ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if(ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

    public static void openFile(Context context, File file) {
        Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
        String fileUrl = file.getAbsolutePath();
        String ext = getExtension(fileUrl);
        // Strips the leading dot, because MimeTypeMap expects "pdf", not ".pdf". A missing or
        // unknown extension gives a null type.
        ext = ext == null ? null : ext.substring(1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        // The authority must match the FileProvider declared in the app manifest, and the file
        // must sit under one of its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, "com.example.student.provider", file);
        myIntent.setDataAndType(fileUri, type);
        // Lets the receiving app read the content URI; setFlags replaces any flags set earlier on
        // the intent.
        myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
        }
    }

    public static void loadImage(Context context, String url, ImageView imageView){
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.ic_launcher);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

    public static Integer getFileIconResource(String url) {
        // Lower-casing first makes "Photo.JPG" match ".jpg"; checks run in order and the first
        // matching ending wins, so a name with a query string after the extension falls through to
        // ic_file.
        url = url.toLowerCase();
        if (url.endsWith(".png")) {
            return R.drawable.ic_png;
        } else if (url.endsWith("bmp")) {
            return R.drawable.ic_bmp;
        } else if (url.endsWith(".jpg") || url.endsWith(".jpeg")) {
            return R.drawable.ic_jpg;
        } else if (url.endsWith(".doc") || url.endsWith(".docx")) {
            return R.drawable.ic_doc;
        } else if (url.endsWith(".pdf")) {
            return R.drawable.ic_pdf;
        } else if (url.endsWith(".xls") || url.endsWith(".xlsx")) {
            return R.drawable.ic_xls;
        } else if (url.endsWith(".ppt") || url.endsWith(".pptx")) {
            return R.drawable.ic_ppt;
        }
        return R.drawable.ic_file;
    }
}
