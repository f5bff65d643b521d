/*
 * Loads a bitmap through ImageTools for an image name and shows it in an ImageView, handing
 * setImageBitmap to the UI thread with iv.post. Constructing the object already starts an inner
 * thread that loads and shows the image. Calling start() as well runs run, which loads the image
 * again, saves a copy to storage and shows it.
 */
package com.sytalia.daiyu.other.json;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.tool.ImageTools;

 public class LoadCenterImg extends Thread{
     ImageView iv;
     String img;
     /**
      * The constructor itself starts a background load, so merely creating the object triggers a
      * download.
      */
     public LoadCenterImg(final String img,final ImageView iv){
        this.img=img;
        this.iv=iv;
        new Thread(){
            @Override
            public void run() {
                // The bitmap is loaded on this background thread and set from the UI thread.
                final Bitmap bt= ImageTools.getImgBitmapFor(img);
                if (bt!=null){
                    iv.post(new Runnable() {
                        @Override
                        public void run() {
                            iv.setImageBitmap(bt);
                        }
                    });
                }

            }
        }.start();
     }
     @Override
     public void run() {
         final Bitmap bt= ImageTools.getImgBitmapFor(img);
         // A null bitmap skips both the save and the view update.
         if (bt!=null){
             // replace removes every ".png" in the name, so "a.png" is saved under the name "a" in
             // the downImg folder.
             ImageTools.savePhotoToSDCard(bt, MyApplication.SDCARD_IMAGE_URL + "/downImg", img.replace(".png",""));
             iv.post(new Runnable() {
                 @Override
                 public void run() {
                     iv.setImageBitmap(bt);
                 }
             });
         }
         super.run();
     }
 }
