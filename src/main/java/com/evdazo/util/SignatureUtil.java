package com.evdazo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.gui.FontLibrary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

/**
 * <p>
 * This class is a utility that checks the signature and the packaging of the
 * application, and displays an "internal use" watermark when they look wrong.
 * </p>
 * 
 */
public class SignatureUtil
{

   /* *************************************************************** */
   /* Static definitions. */
   /* *************************************************************** */

   // certificate
   private static X509Certificate certificate = null;

   // Is the watermark disabled by a marker file?
   private static boolean neverDisplayWarning = false;

   /** Does the application has the right to install other packages. */
   private static boolean isSignedByManufacturer = false;

   /** Is the app signed with a debug certificate. */
   private static boolean isSignedDebug          = true;

   /**
    * Stays false until init() runs, so neither isNeedInternalUse() nor the watermark reports
    * anything before that.
    */
   private static boolean needInternalUse           = false;
   /**
    * The true defaults of this flag and the next are shown only through needInternalUse, which
    * init() recomputes from them.
    */
   private static boolean isManufacturerSignatureMissing = true;
   private static boolean isWrongPackaging = true;
   /**
    * Set only when isWrongPackaging() finds a mismatch; it then holds the message of the first
    * failing rule and otherwise stays null.
    */
   private static String  wrongPackaging = null;

   /**
    * Both are filled by init() and read by isWrongPackaging(), so they must be set before that
    * check runs.
    */
   private static String mclPlatform = null;
   private static String manufacturer = null;

   /*
    * *************************************************************
    */
   /* Other methods. */
   /*
    * *************************************************************
    */

   /**
    * Check if the watermark should be displayed.
    * 
    * @param context
    *           Context to use
    */
   public static void init(Context context)
   {
      // warning never to be displayed?
      neverDisplayWarning = new File(FileUtils.getMCLRootDirectory(),
            "no_watermark.txt").exists();

      // has the "install packages" permission?
      PackageManager pm = context.getPackageManager();
      // Holding INSTALL_PACKAGES is taken as proof of manufacturer signing; this must be set
      // before isManufacturerSignatureMissing() reads it.
      isSignedByManufacturer = (pm.checkPermission("android.permission.INSTALL_PACKAGES", context.getPackageName()) == PackageManager.PERMISSION_GRANTED);

      // is the CN property of the certificate has the "debug" word inside?
      X509Certificate x509Certificate = SignatureUtil.getCertificate(context);
      // The whole subject name is searched, so "debug" in any attribute, not only the CN, marks
      // the build as debug.
      String subject = x509Certificate.getSubjectDN().getName();
      // Locale.US keeps the lowercase mapping independent of the device language, so "DEBUG" and
      // "Debug" both match.
      isSignedDebug = (subject.toLowerCase(Locale.US).contains("debug"));

      // platform and manufacturer of the device
      mclPlatform = NamedVariableProvider.buildMCL_PLATFORM(context);
      manufacturer = NamedVariableProvider.getSYS_MANUFACTURER();
      
      // manufacturer must sign its own packages with its certificate... 
      isManufacturerSignatureMissing = isManufacturerSignatureMissing(context);
      
      // Must follow the assignments of mclPlatform and manufacturer above, which this check reads.
      isWrongPackaging =  isWrongPackaging(context);
      
      // did we find some weird?
      needInternalUse = isSignedDebug || isManufacturerSignatureMissing || isWrongPackaging;
   }

   /**
    * Compute the signature of the application package
    * @return The signature of the application package
    */
   private static Signature getSignature(Context context)
   {

      // Returns null when the package manager cannot find this package; otherwise only the first
      // signer is taken, even if several are listed.
      PackageInfo pkgInfo = null;

      try
      {
         // Get the list of signatures for this package for this device
         pkgInfo = context.getPackageManager().getPackageInfo(
               context.getPackageName(),
               PackageManager.GET_SIGNATURES);
      }
      catch (PackageManager.NameNotFoundException e)
      {
         // no signatures
         return null;
      }

      // Only the first signature of the package is used.
      Signature[] tabSignatures = pkgInfo.signatures;

      // return the real signature
      Signature realSignature = tabSignatures[0];

      return realSignature;
   }
   
   /**
    * Compute the X509 Certificate of the given package.
    * @param context the context of the application
    * @return the X509Certificate of the given package
    */
   public static X509Certificate getCertificate(Context context)
   {
      // The certificate is cached after the first call.
      if (SignatureUtil.certificate == null)
      {
         // get the certificate string
         byte[] rawCertificate = getSignature(context).toByteArray();

         // transform it into certificate object
         CertificateFactory factory;
         InputStream stringIn = new ByteArrayInputStream(rawCertificate);
         try
         {
            factory = CertificateFactory.getInstance("X509");

            // The parsed certificate is cached in a static field, so later calls return it
            // whatever context they pass.
            SignatureUtil.certificate = (X509Certificate) factory.generateCertificate(stringIn);
         }
         catch (CertificateException e)
         {
            // A parse failure is not cached, so the next call tries again.
            Log.e("MclDroidJava", "Cannot read certificate", e);
            return null;
         }
      }

      return SignatureUtil.certificate;
   }
   
   /**
    * Missing only when the package name contains one of the four manufacturer markers and
    * INSTALL_PACKAGES was not granted; for example a name containing ".pan" without the permission
    * gives true. Any other name gives false.
    */
   private static boolean isManufacturerSignatureMissing(Context context) 
   {
      if (     !(context.getPackageName().contains(".hsm") || context.getPackageName().contains(".pan") ||
                  context.getPackageName().contains(".m3m")|| context.getPackageName().contains(".dtl")) ||
                  isSignedByManufacturer )
      {
         return false;
      }
      return true;
   }
   /**
    * Rules are tried in order and the first mismatch wins, leaving its message in wrongPackaging.
    * Markers are matched with contains(), so ".hsm" also matches inside a longer segment.
    */
   private static boolean isWrongPackaging(Context context) 
   {
      // A name ending in ".generic" passes every rule below.
      if( context.getPackageName().endsWith(".generic") )
      {
         return false;
      }
      if( "HON".equals(manufacturer) && !context.getPackageName().contains(".hsm") ) {
         wrongPackaging = "Not hsm package";
         return true;
      }
      if( !"HON".equals(manufacturer) && context.getPackageName().contains(".hsm") ) {
         wrongPackaging = "Wrong hsm package on a non-hsm device";
         return true;
      }
      // MOT and ZBR devices need a ".mot" or ".tekspeechpro" package, except on the MOT_ET1_AD4
      // platform, which the next rule handles.
      if ((("MOT".equals(manufacturer) ||"ZBR".equals(manufacturer)) && !context.getPackageName().contains(".mot") && !context.getPackageName().contains(".tekspeechpro")) && !mclPlatform.equals("MOT_ET1_AD4") )
      {
         wrongPackaging = "Not motorola package";
         return true;
      }
      // Names ending in ".generic" already returned false above, so on this platform only other
      // names containing ".generic" get past this rule.
      if (mclPlatform.equals("MOT_ET1_AD4") &&  !context.getPackageName().contains(".generic"))
      {
         wrongPackaging = "Not generic package";
         return true;
      }
      if ( !("MOT".equals(manufacturer) || "ZBR".equals(manufacturer))  && context.getPackageName().contains(".mot") )
      {
         wrongPackaging = "Wrong motorola package on a non-motorola device";
         return true;
      }
      
      // Samsung is detected from Build.MANUFACTURER, case-insensitively, rather than from the
      // manufacturer code used by the other rules.
      if ( Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung") && !context.getPackageName().contains(".sam") )
      {
         wrongPackaging = "Not samsung package";
         return true;
      }
      if ( !Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung") && context.getPackageName().contains(".sam") )
      {
         wrongPackaging = "Wrong samsung package on a non-samsung device";
         return true;
      }
      
      // The IMC, PAN and M3M rules query makeSysManufacturer(context) for each test instead of
      // using the manufacturer field set in init().
      if ( NamedVariableProvider.makeSysManufacturer(context).equals("IMC") && !context.getPackageName().contains(".imc") )
      {
         wrongPackaging = "Not imc package";
         return true;
      }
      if ( !NamedVariableProvider.makeSysManufacturer(context).equals("IMC") && context.getPackageName().contains(".imc") )
      {
         wrongPackaging = "Wrong icm package on a non-imc device";
         return true;
      }
      
      if ( NamedVariableProvider.makeSysManufacturer(context).equals("PAN") && !context.getPackageName().contains(".pan") )
      {
         wrongPackaging = "Not panasonic package";
         return true;
      }
      if ( !NamedVariableProvider.makeSysManufacturer(context).equals("PAN") && context.getPackageName().contains(".pan") )
      {
         wrongPackaging = "Wrong panasonic package on a non-panasonic device";
         return true;
      }
      
      if ( NamedVariableProvider.makeSysManufacturer(context).equals("M3M") && !context.getPackageName().contains(".m3m") )
      {
         wrongPackaging = "Not M3M package";
         return true;
      }
      if ( !NamedVariableProvider.makeSysManufacturer(context).equals("M3M") && context.getPackageName().contains(".m3m") )
      {
         wrongPackaging = "Wrong M3M package on a non-M3M device";
         return true;
      }
      
      return false;
      
   }
   
   public static boolean isNeedInternalUse() {
      return needInternalUse;
   }
   

   /**
    * Display the "MCL test use" text if needed.
    * 
    * @param container
    *           The container where we want it to be displayed.
    */
   public static void displayMclInternalUseIfNeeded(ViewGroup container)
   {
      // already present in console
      if (container.findViewWithTag("com.evdazo.internaluseonly") != null)
      {
         // The tag lookup keeps a single overlay per container when this is called repeatedly.
         return;
      }

      // The marker file read by init() suppresses the overlay even when a problem was found.
      if ((!neverDisplayWarning) // "non-display" file is not defined
                                 // and
            && needInternalUse)
      {
         // Full screen overlay.
         FrameLayout fullScreen = new FrameLayout(container.getContext());

         TextView primaryLine = new TextView(container.getContext());
         primaryLine.setText("MCL internal use ONLY !");
         primaryLine.setTextColor(Color.RED);
         primaryLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
         primaryLine.setGravity(Gravity.CENTER);
         primaryLine.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA_BOLD));
         // A quarter opacity leaves the views underneath visible.
         primaryLine.setAlpha(0.25f);

         TextView secondaryLine = new TextView(container.getContext());
         // Each reason starts on its own line; for a debug build with a wrong packaging the text
         // is "\ndebug signature \nNot hsm package".
         secondaryLine.setText((isSignedDebug ? "\ndebug signature" : "")
                                + (isManufacturerSignatureMissing ? "\nnot signed by manufacturer" : "")
                                + (isWrongPackaging ? " \n"+wrongPackaging : ""));
         secondaryLine.setTextColor(Color.RED);
         secondaryLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
         secondaryLine.setGravity(Gravity.CENTER);
         secondaryLine.setTypeface(Typeface.DEFAULT_BOLD);
         secondaryLine.setAlpha(0.25f);

         LinearLayout centeredContent = new LinearLayout(container.getContext());
         centeredContent.setOrientation(LinearLayout.VERTICAL);
         centeredContent.addView(primaryLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
         centeredContent.addView(secondaryLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
         centeredContent.setGravity(Gravity.CENTER);

         // Full screen text indicating that it's test version.
         fullScreen.addView(centeredContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
               LayoutParams.MATCH_PARENT);

         // This tag must match the one looked up at the top of this method, or overlays would pile
         // up.
         fullScreen.setTag("com.evdazo.internaluseonly");
         // Added as the last child, so in a container that draws children in order it sits above
         // the existing views.
         container.addView(fullScreen, params);
      }
   }

}
