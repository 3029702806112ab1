/*
 * Lets the user take a photo with the camera or pick one from the gallery, optionally crop it with
 * the Crop library, and save it as a JPEG under the LocalData folder, then report the path and
 * size to native code through OnGetPhotoPathCallback. The constructor must run before initPath,
 * because initPath writes through the static instance. initPath must run before selectPhoto, since
 * it sets m_enable and creates the capture and crop files that the later steps check. selectPhoto
 * shows a dialog: the camera button goes through a native permission request to OnRequestCamera,
 * and the library button starts a gallery pick. Activity results must be passed to
 * onActivityResult, which either re-encodes the image directly or starts a crop and re-encodes the
 * cropped output.
 */
package com.mojang.minecraftpe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import com.netease.mc.honor.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Photo {
    
    
    /**
     * Set by initPath to the given path plus "/LocalData/"; every saved photo-N.jpg goes here.
     */
    private String m_pick_root=null;
    /**
     * Where the camera writes. initPath sets it to a fixed name below API 30, and OnRequestCamera
     * replaces it with a per-shot name on API 30 and up.
     */
    private File m_captureFile = null;
    /**
     * Crop output in the cache dir; it is deleted before each dialog and after a successful crop.
     */
    private File m_cropFile = null;
    /**
     * Uri handed to the camera as EXTRA_OUTPUT; onActivityResult reads the captured image back
     * from it.
     */
    private Uri  m_captureUri = null;
    /**
     * Stays false unless initPath created every folder; while false, selectPhoto reports an empty
     * result at once.
     */
    private boolean m_enable = false;
    /**
     * Both flags are derived from the selectPhoto type: 1 gives a square crop, -1 skips cropping,
     * and any other value crops to the image's own aspect.
     */
    private boolean m_asSquare = true;
    private boolean m_withoutClip = false;
    /**
     * Bounds for the cropped result's sampled decode, size clamp and quality formula;
     * setMaxClipSize can change them.
     */
    private int m_maxWidth=2048;
    private int m_maxHeight=2048;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private int REQUEST_CAPTURE = 4096;
    /**
     * Static, so initPath and the callbacks reach the last activity and Photo passed to the
     * constructor.
     */
    private static Activity m_activity = null;
    public static Photo instance = null;
    /**
     * Bumped by each selectPhoto call that passes the enable check, so the first saved file is
     * photo-2.jpg and each pick gets a new name.
     */
    private int m_no = 1;
    /**
     * Handed to MainActivity by the camera button and run to launch the camera app.
     */
    private OnRequestCameraPermission mOnRequestCameraPermission = new OnRequestCameraPermission(){
        public void OnRequestCamera() {
            ContentResolver resolver = m_activity.getContentResolver();
            ContentValues values = new ContentValues();
            String curTimeString = String.valueOf(System.currentTimeMillis());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, curTimeString+"myImage.jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE,"image/jpeg");
            // Both the row and the File built below use the same timestamp name under Pictures, so
            // they point at the same image.
            boolean isMoreThan11 = android.os.Build.VERSION.SDK_INT >= 30;
            if (isMoreThan11) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,Environment.DIRECTORY_PICTURES+"/MineCraft");
                m_captureUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            final File picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Below API 30 no row is made and the camera gets a file Uri for the fixed capture file
            // from initPath, in a folder made here; on 30 and up the row Uri is kept, and
            // m_captureFile is rebuilt so that onActivityResult's exists() check finds the new image.
            if (!isMoreThan11) {
                m_captureFile.getParentFile().mkdirs();
                m_captureUri = Uri.fromFile(m_captureFile);
            }
            else{
                m_captureFile = new File(picturePath, "/MineCraft"+'/'+curTimeString+"myImage.jpg");
            }
            // The intent is started only if some activity can handle it; otherwise nothing happens
            // and no callback is made.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (intent.resolveActivity(m_activity.getPackageManager()) != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, m_captureUri);
                Log.d("Messiah Photo", String.format("Photo messiah_pick_from_camera: %d",REQUEST_CAPTURE));
                try {
                    m_activity.startActivityForResult(intent, REQUEST_CAPTURE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * Records the activity and makes this object the shared instance that the static methods use.
     */
    public Photo(Activity activity)
    {
        m_activity = activity;
        instance = this;
        Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE: %d",REQUEST_CAPTURE));
        // The StrictMode call only runs when both the device and the app target are at API 24 or
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && m_activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            detectFileUriExposure();
        }
    }

    /**
     * May return null if no Photo has been constructed; the null case is only logged.
     */
    public static Photo getInstance()
    {
        Log.d("Messiah Photo", String.format("getInstance"));
        if (instance == null)
            Log.d("Messiah Photo", String.format("instance is null"));

        return instance;
    }

    public void detectFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        builder.detectFileUriExposure();
    }

    /**
     * Registers this class with native code so that the native methods declared below can be used.
     */
    public void initialize(){
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();

    /**
     * Reports a result to native code; an empty path with 0x0 size means cancelled or disabled.
     */
    public static native void OnGetPhotoPathCallback(String path,int width,int height);
    public static native void RequestCameraPermission();
    /**
     * Creates the LocalData, Pictures and cache folders and records the files used later. A
     * failure on the picture or cache folder turns m_enable off; a LocalData failure is only
     * logged.
     */
    public static void initPath(String path){
        instance.m_enable = true;
        
        instance.m_pick_root  = path+"/LocalData/";
        Log.d("Messiah Photo", String.format("Photo m_pick_root: %s",instance.m_pick_root));
        
        File m_saveFile = new File(instance.m_pick_root);
        if(m_saveFile.exists() == false){
            m_saveFile.mkdirs();
            if(m_saveFile.exists() == false){
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s",m_saveFile.getPath()));
            }
        }
        // Below API 30 the camera writes into LocalData; from API 30 it writes into the public
        // Pictures folder.
        final File picturePath;
        boolean isMoreThan11 = android.os.Build.VERSION.SDK_INT >= 30;
        if (!isMoreThan11) {
            picturePath = new File(instance.m_pick_root);
        }
        else{
            picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        if(picturePath.exists() == false){
            picturePath.mkdirs();
            if(picturePath.exists() == false){
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s",picturePath.getPath()));
            }
        }

        
        File appDir =  m_activity.getCacheDir();
        if(appDir.exists() == false){
            appDir.mkdirs();
            if(appDir.exists() == false){
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s",appDir.getPath()));
            }
        }
        
        // The capture and crop files are set only when every folder is present, so selectPhoto's
        // file checks run only after success.
        if(instance.m_enable)
        {
            instance.m_captureFile = new File(picturePath, "/MineCraft/myImage.jpg");
            instance.m_cropFile = new File(appDir,"cropped");
            Log.d("Messiah Photo", String.format("Photo capture file: %s",instance.m_captureFile.getPath()));
        }
    }
    /**
     * Values of zero or less are ignored, so the previous bounds (2048 by default) stay.
     */
    public void setMaxClipSize(int iWidth,int iHeight){
        if(iWidth > 0 && iHeight > 0){
            m_maxWidth = iWidth;
            m_maxHeight = iHeight;
        }
    }
    /**
     * type 1 crops square, -1 saves uncropped, and any other value crops to the image's aspect.
     * The dialog is built here but shown on the UI thread.
     */
    public void selectPhoto(int type){
        Log.d("Messiah Photo", String.format("Photo selectPhoto"));
        if(!m_enable){
            Photo.OnGetPhotoPathCallback("",0,0);
            return;
        }
        // Incremented before the dialog, so a cancel still uses up a number.
        m_no++;
        m_asSquare = (type == 1);
        m_withoutClip = (type == -1);
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, R.style.CocosUIAlertDialogStyle)
                .setTitle(R.string.messiah_pick_image)
                .setIcon(R.drawable.icon)
                .setCancelable(false)
                .setPositiveButton(R.string.messiah_pick_from_camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int id) {
                        // The camera only starts if MainActivity later invokes this callback after
                        // the native permission request.
                        if(m_activity instanceof MainActivity){
                            ((MainActivity)m_activity).mOnRequestCameraPermission = mOnRequestCameraPermission;
                        }
                        RequestCameraPermission();
                    }
                })
                .setNeutralButton(R.string.messiah_pick_from_library,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                final int id) {
                                Log.d("Messiah Photo", String.format("Photo messiah_pick_from_library"));
                                // The gallery result comes back to onActivityResult under request
                                // code Crop.REQUEST_PICK.
                                Crop.pickImage(m_activity);
                            }
                        })
                .setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int id) {
                        // Setting the dialog as not cancelable makes this button the only way to
                        // dismiss it without a pick.
                        Photo.OnGetPhotoPathCallback("",0,0);
                    }
                });

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Deletes leftovers from an earlier pick so a stale file cannot pass the exists()
                // checks in onActivityResult. Below API 30 the fixed-name capture file is removed
                // too; on API 30 and up each shot has its own name.
                if (m_cropFile.exists())
                    m_cropFile.delete();
                
                final boolean isMoreThan11 = Build.VERSION.SDK_INT >= 30;
                if (!isMoreThan11) {
                    if (m_captureFile.exists()) {
                        m_captureFile.delete();
                    }
                }

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });   
    }

    /**
     * Returns a power of two that brings both sides down to the bounds, or 1 if the bounds are not
     * positive. For example, 4000x3000 with 2048x2048 gives 2, because 2000x1500 fits.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
    {
        if(reqWidth <=0 || reqHeight <=0)
            return 1;
        
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        while ((height / inSampleSize) > reqHeight || (width / inSampleSize) > reqWidth) 
        {
            // Stops doubling once a side would drop to one pixel, so very thin images cannot loop
            // for long.
            if((height / inSampleSize) <= 1 || (width / inSampleSize) <= 1)
                break;
            inSampleSize *= 2;
        }
        Log.d("Messiah Photo", String.format("inSampleSize: %d",inSampleSize));
        return inSampleSize;
    }

    /**
     * Reads only the image bounds, then sets the crop aspect to the image's own width and height.
     */
    public static Crop cropWithAspect(final Context context, final Uri source, final Crop crop) throws IOException
    {
        // get image size
        final BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream stream = context.getContentResolver().openInputStream(source);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        return crop.withAspect(options.outWidth, options.outHeight);
    }
    /**
     * Opens the stream twice: once to read the bounds and pick inSampleSize, then again to decode
     * with that sample size. It can return null if the data can't be decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(final Context context, final Uri source, int reqWidth, int reqHeight) throws IOException
    {
        // get image size
        final BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream stream = context.getContentResolver().openInputStream(source);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        stream.close();

        // Sampling only divides by powers of two, so the result can be smaller than the bounds but
        // not larger, unless the one-pixel break in the loop was reached.
        options.inSampleSize = calculateInSampleSize(options, reqWidth,reqHeight);

        options.inJustDecodeBounds = false;
        stream = context.getContentResolver().openInputStream(source);
        Bitmap bit = BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        return bit;
    }
    
    /**
     * Handles the camera, gallery and crop results. It returns true for every request code,
     * including ones it does not handle, and catches exceptions inside each branch.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent m_src_intent) {
        Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d",requestCode,resultCode));
        
        if (requestCode == REQUEST_CAPTURE) {
            Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE %d", resultCode));
            if (resultCode == MainActivity.RESULT_OK) {
                try
                {
                    // If the capture file is missing, this branch only logs and no callback is
                    // made.
                    if(m_captureFile.exists() == false){
                        Log.d("Messiah Photo", String.format("capturefile not exist"));
                    }
                    if (m_captureFile.exists() && m_cropFile != null){
                        // The uncropped path decodes with a 4096 bound, keeps the decoded size,
                        // and writes quality 100.
                        if(m_withoutClip){
                            Uri source = m_captureUri;
                            Bitmap raw = decodeSampledBitmapFromUri(m_activity, source, 4096, 4096);
                            if (raw == null) return true;
                            // An existing file of the same name is deleted first; otherwise the
                            // parent folder is created if needed.
                            File outFile = new File(m_pick_root, String.format("photo-%d.jpg", m_no));
                            if (outFile.exists()) {
                                outFile.delete();
                            } else {
                                File parent = outFile.getParentFile();
                                if (!parent.exists())
                                    parent.mkdirs();
                            }
                            String path = outFile.getAbsolutePath();
                            int width = raw.getWidth();
                            int height = raw.getHeight();
                            Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height, Build.VERSION.SDK_INT < 12 ? raw.getRowBytes() * raw.getHeight() : raw.getByteCount()));

                            // Uses the same size as the source, so Android may return the source
                            // bitmap itself; the equals check keeps it from being recycled before
                            // it is compressed.
                            Bitmap bmp = Bitmap.createScaledBitmap(raw, width, height, true);
                            if (raw != null && !raw.equals(bmp) && !raw.isRecycled()) {
                                raw.recycle();
                            }

                            FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            if (bmp != null && !bmp.isRecycled()) {
                                bmp.recycle();
                            }
                            // Logs the written size from the stream's channel before the stream is
                            // closed.
                            Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", path, width, height, 100, fileOutputStream.getChannel().size()));
                            fileOutputStream.close();
                            Photo.OnGetPhotoPathCallback(path, width, height);
                            // Below API 30 the fixed capture file is removed once saved; on API 30
                            // and up the shot stays in Pictures.
                            final boolean isMoreThan11 = Build.VERSION.SDK_INT >= 30;
                            if (!isMoreThan11) {
                                if (m_captureFile.exists())
                                    m_captureFile.delete();
                            }
                        }else{
                            // Starts the crop from the captured image into m_cropFile; the cropped
                            // result returns under Crop.REQUEST_CROP.
                            Uri source = m_captureUri;
                            Uri destination = Uri.fromFile(m_cropFile);
                            if(source != null && destination != null){
                                Crop crop = new Crop(source).output(destination);
                                if (crop != null) {
                                    if (m_asSquare) {
                                        crop = crop.asSquare();
                                    } else {
                                        crop = cropWithAspect(m_activity, source, crop);
                                    }
                                }
                                if(crop != null)
                                    crop.start(m_activity);
                            }
                        }
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                    Photo.OnGetPhotoPathCallback("",0,0);
                }
            } else {
                Photo.OnGetPhotoPathCallback("",0,0);
            }
        }else if (requestCode == Crop.REQUEST_PICK)
        {
            // image picked from the gallery
            try 
            {
                // A cancelled pick reports an empty result; an uninitialised crop file or a
                // missing intent ends here with no native callback.
                if (resultCode != MainActivity.RESULT_OK ) {
                    Photo.OnGetPhotoPathCallback("",0,0);
                    return true;
                }
                if(m_cropFile == null)
                    return true;
                if(m_src_intent == null)
                    return true;
                // Same save-or-crop split as the camera branch, but the source is the Uri from the
                // gallery intent.
                if(m_withoutClip){
                    Uri source = m_src_intent.getData();
                    Bitmap raw = decodeSampledBitmapFromUri(m_activity, source, 4096, 4096);
                    if (raw == null) return true;
                    File outFile = new File(m_pick_root, String.format("photo-%d.jpg", m_no));
                    if (outFile.exists()) {
                        outFile.delete();
                    } else {
                        File parent = outFile.getParentFile();
                        if (!parent.exists())
                            parent.mkdirs();
                    }
                    String path = outFile.getAbsolutePath();
                    int width = raw.getWidth();
                    int height = raw.getHeight();
                    Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height, Build.VERSION.SDK_INT < 12 ? raw.getRowBytes() * raw.getHeight() : raw.getByteCount()));

                    Bitmap bmp = Bitmap.createScaledBitmap(raw, width, height, true);
                    if (raw != null && !raw.equals(bmp) && !raw.isRecycled()) {
                        raw.recycle();
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", path, width, height, 100, fileOutputStream.getChannel().size()));
                    fileOutputStream.close();
                    Photo.OnGetPhotoPathCallback(path, width, height);
                } else {
                    Uri source = m_src_intent.getData();
                    Uri destination = Uri.fromFile(m_cropFile);
                    if (source != null && destination != null) {
                        Crop crop = new Crop(source).output(destination);
                        if (crop != null) {
                            if (m_asSquare) {
                                crop = crop.asSquare();
                            } else {
                                crop = cropWithAspect(m_activity, source, crop);
                            }
                        }
                        if (crop != null)
                            crop.start(m_activity);
                    }
                }
            }catch (Exception e) 
            {
                e.printStackTrace();
                Photo.OnGetPhotoPathCallback("",0,0);
            }

        }else if (requestCode == Crop.REQUEST_CROP) 
        {
            Log.d("Messiah Photo", String.format("Photo REQUEST_CROP %d" ,resultCode));
            // A cancelled crop, or a crop error, reports an empty result.
            if (resultCode == MainActivity.RESULT_OK) 
            {
                Bitmap raw = null;
                try {
                    Uri source = Crop.getOutput(m_src_intent);
                    // Decodes the cropped output with the clip bounds instead of the 4096 used by
                    // the uncropped paths.
                    raw = decodeSampledBitmapFromUri(m_activity, source, m_maxWidth, m_maxHeight);
                    if (raw == null) return true;

                    File outFile = new File(m_pick_root, String.format("photo-%d.jpg", m_no));
                    if(outFile.exists())
                        outFile.delete();
                    else{
                        File parent = outFile.getParentFile();
                        if(!parent.exists())
                            parent.mkdirs();
                    }
                    String path = outFile.getAbsolutePath();
                    
                    int width = raw.getWidth();
                    int height = raw.getHeight();
                    
                    Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height, Build.VERSION.SDK_INT < 12 ? raw.getRowBytes() * raw.getHeight() : raw.getByteCount()));
                    
                    // Each side is clamped on its own, so if only one side exceeds its bound, the
                    // scaled image's aspect ratio changes.
                    if(width > m_maxWidth)
                        width = m_maxWidth;
                    if(height > m_maxHeight)
                        height = m_maxHeight;
                    
                    //compute the quality 
                    int quality = 100;
                    // Quality falls linearly from 100 at 64K pixels to 70 at the full
                    // m_maxWidth*m_maxHeight area, and is clamped to that range. With the 2048
                    // defaults, 1024x1024 gives 1 - 0.3*15/63 ≈ 0.93, so quality is 92, and
                    // 2048x2048 gives 70. Bounds of 256 or less always give 100.
                    if(m_maxWidth > 256 && m_maxHeight > 256){
                        double maxPixel = 64*1024.0;
                        double maxMax = m_maxWidth*m_maxHeight-maxPixel;
                        double minQuaity = 0.7;
                        double maxQuality = 1;
                        double irate = 0.3 / maxMax * (maxPixel-width*height);
                        double newqualityrate = irate + maxQuality;
                        newqualityrate = Math.min(maxQuality, Math.max(minQuaity, newqualityrate));
                        quality = (int)(newqualityrate * 100);
                    }
                    
                    // When the clamp leaves the size unchanged, Android may return raw itself, so
                    // raw is recycled only if a new bitmap came back.
                    Bitmap bmp = Bitmap.createScaledBitmap(raw, width, height, true);
                    if (raw != null && !raw.equals(bmp) && !raw.isRecycled()) {
                        raw.recycle();
                    }
                    
                    FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", path,width, height, quality,fileOutputStream.getChannel().size()));
                    fileOutputStream.close();
                    Photo.OnGetPhotoPathCallback(path,width,height);
                    
                    // Cleans up after a successful crop: below API 30 the fixed capture file goes,
                    // and the crop output is always deleted if present.
                    final boolean isMoreThan11 = Build.VERSION.SDK_INT >= 30;
                    if (!isMoreThan11) {
                        if (m_captureFile.exists())
                            m_captureFile.delete();
                    }
                    
                    if (m_cropFile.exists())
                        m_cropFile.delete();
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Photo.OnGetPhotoPathCallback("",0,0);
                }
            }
            else if (resultCode == Crop.RESULT_ERROR) {
                // Logs the library's error message before the empty result.
                Log.d("Messiah Photo", String.format("Photo Crop Error: "+ Crop.getError(m_src_intent).getMessage()));
                Photo.OnGetPhotoPathCallback("",0,0);
            }
            else {
                Photo.OnGetPhotoPathCallback("",0,0);
            }
        }
        return true;
    }
    /**
     * Callback type that MainActivity holds so the camera can be launched after the permission
     * step.
     */
    public interface OnRequestCameraPermission{
        void OnRequestCamera();
    }
}
