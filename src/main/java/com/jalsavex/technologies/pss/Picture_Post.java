/*
 * Lets a user take a photo, add a description and post both as a task report. Identity values come
 * from the starting Intent's extras, or from Session when none were passed. The image button
 * checks camera permission and opens the image picker's camera; the result is decoded, scaled so
 * its longer side is 500 px, and Base64-encoded on a background task into the shared image field.
 * Next sends that field, the description and the ids as JSON; response code 1 plays the finish
 * animation and starts the delayed jump to MainActivity, other codes show the server's message.
 */
package com.jalsavex.technologies.pss;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Picture_Post extends AppCompatActivity {
    Button btnnext;
    Activity activity;
    ImageView btnimage;
    /**
     * Holds the Base64 text of the scaled photo once pictureconver finishes; it starts empty, and
     * Next sends whatever it holds at the moment of the tap.
     */
    String image = "";
    /**
     * Set once in onCreate, then read by the upload task and by toRun when it builds the
     * MainActivity intent.
     */
    String token, site_id,attendance_id, user_name, user_email,location_id;
    ImageView imageView;
    Session session;
    LottieAnimationView progressbar, lottiefinish;
    EditText edt_decription;
    String errormessage;
    int code;
    private Uri imageUri;
    private ImageView mImageView;
    /**
     * Waits 2.5 s so the finish animation can play before leaving. A Thread object can be started
     * only once; a second start() throws IllegalThreadStateException. Leaving the screen during the
     * wait interrupts it, and nothing opens.
     */
    Thread toRun = new Thread() {
        public void run() {
            try {
                sleep(2500);
                Intent in = new Intent(getApplicationContext(), MainActivity.class);
                in.putExtra("token", token);
                in.putExtra("site_id",site_id);
                in.putExtra("user_name",user_name);
                in.putExtra("user_email",user_email);
                in.putExtra("attendance_id",attendance_id);
                // NEW_TASK with CLEAR_TASK drops this screen and everything under it, so
                // MainActivity becomes the only activity in the task and Back cannot return to the
                // report.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture__post);
        btnnext = findViewById(R.id.btnnext);
        btnimage = findViewById(R.id.btnimage);
        imageView = findViewById(R.id.ivbank);
        progressbar = findViewById(R.id.progressbar_picture_post);
        lottiefinish = findViewById(R.id.finishlottie_picture_post);
        session = new Session(getApplicationContext());
        edt_decription = findViewById(R.id.edt_description_picture_post);

        activity = this;

        // Extras win over Session when present; with no extras only site_id and token are set, and
        // the other ids stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            site_id = (String) bundle.get("site_id");
            token = (String) bundle.get("token");
            location_id = (String) bundle.get("location_id");
            user_email = (String) bundle.get("user_email");
            user_name = (String) bundle.get("user_name");
            attendance_id=(String) bundle.get("attendance_id");

        } else {
            session = new Session(getApplicationContext());
            // site_id takes the stored customer_id, the same value SplashScreen passes under the
            // site_id extra.
            site_id = session.getcustomer_id();
            token = session.gettoken();

        }
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new report_problem_customAsync().execute();
            }
        });
        btnimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkpermission();
            }
        });
        // A VM policy built with no detect options replaces any existing one, so StrictMode
        // reports no VM-level violations for this process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

    @Override
    protected void onDestroy() {
        toRun.interrupt();
        super.onDestroy();
    }

    private static final int REQUEST_IMAGE_CAPTURE = 12;


    private void dispatchTakePictureIntent() {

        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoFile = createImageFile();
                }

            } catch (IOException ex) {

            }
            if (photoFile != null) {

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));

                startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
            }
        }


    }

    private Bitmap mImageBitmap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // shouldHandle picks out results that belong to the image picker; any other result only
        // goes on to super.
        if(ImagePicker.shouldHandle(requestCode, resultCode, data)){
            btnimage.setVisibility(View.GONE);

          // The picker was started in camera-only mode, so the first image is the one just taken.
          Image image = ImagePicker.getFirstImageOrNull(data);
          String path = image.getPath();
            // The full-size decode stays in mImageBitmap and is what the preview shows later,
            // while only the scaled copy is encoded for upload.
            mImageBitmap = BitmapFactory.decodeFile(path);
            Bitmap bitmap = getResizedBitmap(mImageBitmap,500);

            // Encoding runs off the UI thread; pictureconver writes the result into image when it
            // completes.
            new pictureconver().execute(bitmap);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static String encodeTobase64 (Bitmap image){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality argument of 30 and the output size
        // depends on the pixel count, which the scaling step reduces.
        image.compress(Bitmap.CompressFormat.PNG, 30, baos);
        byte[] b = baos.toByteArray();
        // DEFAULT flags wrap the output with line breaks; the text goes into the JSON as it is.
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        return  imageEncoded;
    }
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static final int camera_request_code = 931;

    private boolean mCamera_permissiongrannted = false;


    private void checkpermission() {


        // Only CAMERA is checked, but when it is missing both CAMERA and WRITE_EXTERNAL_STORAGE
        // are requested together.
        String[] permission = {CAMERA, WRITE_EXTERNAL_STORAGE};

        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                CAMERA) == PackageManager.PERMISSION_GRANTED

                ) {
            mCamera_permissiongrannted = true;

                // Opens the image picker's camera directly; its result comes back to
                // onActivityResult.
                ImagePicker.cameraOnly().start(activity);
        } else {
            ActivityCompat.requestPermissions(this, permission, camera_request_code);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mCamera_permissiongrannted = false;

        switch (requestCode) {
            case camera_request_code: {
                // An empty result array, as when the request is interrupted, opens nothing;
                // otherwise every requested permission, storage included, must be granted before
                // the camera starts.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            mCamera_permissiongrannted = false;
                            return;
                        }
                    }
                    mCamera_permissiongrannted = true;

                    ImagePicker.cameraOnly().start(activity);
                }
            }
        }
    }

    private String mCurrentPhotoPath;

    @RequiresApi(api = Build.VERSION_CODES.N)
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        // Keeps the aspect ratio and sets the longer side to maxSize, shrinking or enlarging:
        // 4000x2000 gives ratio 2, so width 500 and height 250; 3000x4000 gives ratio 0.75, so
        // height 500 and width 375; a square reaches 500x500 through the else branch.
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }


    /**
     * Turns the scaled bitmap into Base64 off the UI thread and keeps Next unclickable meanwhile,
     * so a report cannot go out while image still holds its earlier value.
     */
    private class pictureconver extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            btnnext.setClickable(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            image = s;
            imageView.setImageBitmap(mImageBitmap);
            imageView.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
            btnnext.setClickable(true);
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            String encodeimage = Picture_Post.encodeTobase64(bitmaps[0]);
            return encodeimage;
        }
    }

    /**
     * Sends the report on a background thread and hands the parsed reply to onPostExecute, with
     * null standing for a failed call or a body that was not JSON.
     */
    private class report_problem_customAsync extends AsyncTask<JSONArray, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            // Next stays unclickable until the answer, so a second tap sends no second report.
            btnnext.setClickable(false);
        }

        @Override
        protected void onPostExecute(JSONObject s) {

            if (s == null) {
                progressbar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "try Again", Toast.LENGTH_SHORT).show();

            } else if (s != null) {

                try {
                    // code and errormessage are activity fields, so a reply lacking either key
                    // keeps the value from an earlier reply; code starts at 0, which falls into
                    // the last branch.
                    code = s.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    errormessage = s.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 1) {
                    btnnext.setVisibility(View.GONE);
                    edt_decription.setVisibility(View.GONE);
                    lottiefinish.setVisibility(View.VISIBLE);
                    lottiefinish.playAnimation();
                    // Success hides the form and plays the finish animation while toRun waits
                    // before opening MainActivity.
                    toRun.start();

                }
                else if (code == -1) {
                    progressbar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), errormessage.toString(), Toast.LENGTH_SHORT).show();


                }
                else if (code == -5) {
                    progressbar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), errormessage.toString(), Toast.LENGTH_SHORT).show();

                } else {
                    progressbar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), errormessage.toString(), Toast.LENGTH_SHORT).show();
                }


            }
            // Reached on every path, so the progress bar never stays visible after a response, and
            // Next takes a tap again (after success it is gone).
            progressbar.setVisibility(View.GONE);
            btnnext.setClickable(true);

            super.onPostExecute(s);
        }


        @Override
        protected JSONObject doInBackground(JSONArray... params) {
            OkHttpClient client = new OkHttpClient();

            MediaType JSON1 = MediaType.parse("application/json;charset=utf-8");

            JSONObject jsonParam = new JSONObject();
            try {
                // JSONObject.put with a null value removes the key, so ids left null by the
                // Session fallback in onCreate are absent from the body rather than sent as null.
                jsonParam.put("reportImage", image);
                jsonParam.put("apiAuthToken", token);
                // The server's user_id field gets site_id.
                jsonParam.put("user_id", site_id);
                jsonParam.put("locationTaskReport", edt_decription.getText().toString());
                jsonParam.put("clientLocationID", location_id);
                jsonParam.put("attendance_id", attendance_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body2 = RequestBody.create(JSON1, jsonParam.toString());

            Request r = new Request.Builder()
                    .url(Constants.api_task_report)
                    .post(body2)
                    .build();

            JSONObject cus_json = null;

            try {
                // execute() blocks this background thread and throws only for network failures, so
                // an HTTP error status whose body is JSON still parses and reaches onPostExecute.
                Response response = client.newCall(r).execute();
                cus_json = new JSONObject(response.body().string());
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return cus_json;
        }
    }

}
