/*
 * Displays one image in a zoomable view, taking its source from the "image" argument set by
 * Factory.newInstance. initViews treats a value beginning with "http" as a remote address,
 * formatted through AppUtils before parsing, and anything else as a local file path that is shown
 * only if the file exists. showImage builds a Fresco controller for the URI and attaches it to the
 * zoomable view.
 */
package com.dordalor.app.views.base;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dordalor.app.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.dordalor.app.utils.AppUtils;
import com.dordalor.app.views.utils.frescozoomabledraweeview.zoomable.ZoomableDraweeView;

import java.io.File;
import java.util.HashMap;

import kotlin.text.StringsKt;

public final class ImageFragment extends BaseFragment {

   public static final Factory FACTORY = new Factory(null);

   /**
    * @return layout resource id.
    */
   @Override
   public int getLayoutRes() {
      return R.layout.fragment_image;
   }

   /**
    * Initializes the views.
    */
   @Override
   public void initViews() {
      if (getArguments() != null) {
         Bundle bundle = getArguments();
         String image = bundle.getString("image");
         // A missing argument becomes an empty string, so the checks below need no null handling.
         if (image == null) {
            image = "";
         }
         // Strings that pass this check go through formatImageUrl with 0, 0. All others are treated
         // as file paths.
         if (StringsKt.startsWith(image, "http", false)) {
            showImage(Uri.parse(AppUtils.Formatters.formatImageUrl(image, 0, 0)));
         } else {
            File it = new File(image);
            // A path with no file behind it leaves the view empty and shows no message.
            if (it.exists()) {
               showImage(AppUtils.Formatters.toUri(it));
            }
         }
      }
   }

   private final void showImage(Uri image) {
      // A null URI is ignored.
      if (image != null) {
         ((ZoomableDraweeView) findCachedView(R.id.zdvImage)).setAllowTouchInterceptionWhileZoomed(true);
         // The controller is built from the URI alone, with Fresco's default settings.
         AbstractDraweeController imageController = Fresco.newDraweeControllerBuilder().setUri(image).build();
         ZoomableDraweeView zoomableDraweeView = (ZoomableDraweeView) findCachedView(R.id.zdvImage);
         zoomableDraweeView.setController(imageController);

      }
   }

   public static final class Factory {

      private Factory() {
      }

      /**
       * The source is stored under "image", the key initViews reads back.
       */
      public final ImageFragment newInstance(String image) {
         ImageFragment imageFragment = new ImageFragment();
         Bundle bundle = new Bundle();
         bundle.putString("image", image);
         imageFragment.setArguments(bundle);
         return imageFragment;
      }

      /**
       * Public constructor taking a marker argument that only delegates to the private one;
       * FACTORY is created through it with null.
       */
      public Factory(c.c.b.g marker) {
         this();
      }
   }

   private HashMap _$_findViewCache;

   /**
    * Stores each found view per id; a null root view gives null without storing anything.
    */
   @Override
   public View findCachedView(int i) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }
      View view = (View) this._$_findViewCache.get(i);
      if (view == null) {
         View view2 = this.getView();
         if (view2 == null) {
            view = null;
         } else {
            view = view2.findViewById(i);
            this._$_findViewCache.put(i, (Object) view);
         }
      }
      return view;
   }


   @Override
   public void clearViewCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }
   }

   @Override
   public void onDestroyView() {
      // The cache is emptied after the view hierarchy is destroyed, so a new view does not get old
      // references.
      super.onDestroyView();
      clearViewCache();
   }
}
