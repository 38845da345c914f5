/*
 * Animates a live wallpaper by drawing JPEG assets named "(1).jpg" through "(8).jpg" in turn, each
 * stretched to fill the screen. When the wallpaper becomes visible, the engine posts a Runnable to
 * a Handler. Each run draws one frame, advances the counter and posts itself again after 15 ms
 * while still visible. Hiding the wallpaper or destroying its surface removes the pending
 * callback, which stops the loop.
 */
package com.example.pelvavex;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.InputStream;

public class Forest extends WallpaperService{
	

    public void onCreate() {
            super.onCreate();
    }

    public void onDestroy() {
            super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
            return new WallpaperEngine();
    }
    
	private class WallpaperEngine extends Engine
    {
		Canvas c=null;
        /**
         * Index of the next frame asset, kept in the range 1 to 8.
         */
        int count=1;
		String imagetype;
        SurfaceHolder holder;
		Bitmap frame;
		InputStream in;
        /**
         * Read by draw() to decide whether to schedule the next frame; cleared when the surface is
         * destroyed so the loop ends.
         */
        private boolean visible=false;
        private final Handler handler=new Handler();
       
        private final Runnable r=new Runnable() {
            @Override
            public void run() {
                    draw();
            }
        };
        
        		
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(Forest.this);
        int position=0; 
   
        DisplayMetrics metric = getBaseContext().getResources().getDisplayMetrics();
       int screenwidth= metric.widthPixels;
       int height = metric.heightPixels;
       Paint p=new Paint();
		Rect rec; 
		
        WallpaperEngine(){
            super();
            p.setFilterBitmap(true);
            // The screen size is read once, when the engine is built; every frame is scaled into
            // this full-screen rectangle, and filtering smooths that scaling.
            rec=new Rect(0,0,screenwidth,height);
        }

        @Override
        public void onCreate(SurfaceHolder holder){
                super.onCreate(holder);                
        }

        @Override
        public void onVisibilityChanged(boolean visible){
                this.visible = visible;
                if (visible) {
                    handler.post(r);
            } else {
                    handler.removeCallbacks(r);
            }
    }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder){
                super.onSurfaceDestroyed(holder);
                this.visible = false;
                handler.removeCallbacks(r);
        }
   
        public void draw(){
                try{
                    imagetype =pref.getString("image", "Default");
               	     holder=getSurfaceHolder();
                    try  {
                        c= holder.lockCanvas();
												// When lockCanvas gives no canvas, this pass draws
												// nothing and count does not advance.
												if(c!=null)
		                {
                        c.drawColor(Color.BLACK);
		                // For example, count 3 opens "(3).jpg".
		                in=getAssets().open("("+count+")"+".jpg");
			               frame = BitmapFactory.decodeStream(in);
			               in.close();
			               c.drawBitmap(frame, null,rec, p);
			
						    // cycle through the frames (1).jpg to (8).jpg
						    count++;
						   // After "(8).jpg" is drawn, count becomes 9 and wraps back to 1.
						   if(count>8)
						  {
				         count=1;  
						  }
                  }
                 }       
                  finally { 
                       if (c!= null) {
                               holder.unlockCanvasAndPost(c);
                       }
               // Clearing any queued run before reposting leaves at most one pending run, even if
               // onVisibilityChanged has also posted r.
               handler.removeCallbacks(r);
               
               if (visible)  
              {
		
			handler.postDelayed( r, 15);
                }
                    }
                }
                       catch (Exception ex)
                       {
                       // After any failure the loop stays stopped until a later visibility change
                       // posts r again.
                       Toast.makeText(Forest.this, ex.toString(), Toast.LENGTH_LONG).show();
                       handler.removeCallbacks(r);
                       }
                
        }
       
    }

}
