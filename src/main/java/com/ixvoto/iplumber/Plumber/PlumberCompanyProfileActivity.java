/*
 * Lets a plumber view and edit their company profile and upload a profile photo. On creation the
 * screen fetches the stored profile, fills the form fields and language check boxes, and shows the
 * saved photo. The continue button checks the fields in a fixed order and, when all pass, posts
 * the edited values with a comma-joined list of language codes. Picking a photo asks for storage
 * permission, shows a preview and uploads the file at once as a multipart request. The profile
 * request, the update request and the upload all share the single progress dialog field, which
 * each one replaces and dismisses.
 */
package com.ixvoto.iplumber.Plumber;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ixvoto.iplumber.Model.Response;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.Utils.PermissionReq;
import com.ixvoto.iplumber.Utils.PermissionResult;
import com.ixvoto.iplumber.Utils.ProgressRequestBody;
import com.ixvoto.iplumber.Utils.Utils;
import com.ixvoto.iplumber.api.ApiClient;
import com.ixvoto.iplumber.api.ApiInterface;
import com.ixvoto.iplumber.imagepicker.ImagePicRequestResultData;
import com.ixvoto.iplumber.imagepicker.ImagePickRequest;
import com.ixvoto.iplumber.imagepicker.ImagePickResult;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class PlumberCompanyProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code checked in onActivityResult to read an image Uri from the returned intent and
     * show it as a bitmap.
     */
    private static final int PICK_IMAGE_REQUEST = 12345;

    /**
     * Each box maps to a language code sent to and read from the server: English 1, Spanish 2,
     * Hindi 3.
     */
    CheckBox chkEnglish,chkSpanish,chkHindi;
    public LinearLayout lnChooseImage;
    public ImageView imgProfilePic, imgBack;
    public TextView tvContinue;
    public EditText etName, etCompanyName, etAddress, etZipCode, etState, etMobile, etEmail, etPass,
            etStateLicense, etCallRate;
    public View price;

    /**
     * Photo URL taken from the fetched profile; Picasso loads it only when it is non-empty.
     */
    public String server_pic_url = "";
    /**
     * Shared by every request on this screen; each one creates a new dialog here before it starts
     * and dismisses it when it finishes.
     */
    public ProgressDialog pb1;
    /**
     * Kept as a field so onActivityResult can pass the picker's result back to the request that
     * started it.
     */
    public ImagePickRequest imagePickRequest;
    /**
     * Path of the picked image to upload; it is set by the picker callback and reset to an empty
     * string after a successful upload.
     */
    String selectedFile;
    /**
     * Uri returned for PICK_IMAGE_REQUEST, decoded into the preview bitmap.
     */
    Uri filePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plumber_company_profile);

        // The price view opens PriceActivity, whose chosen rate comes back through
        // onActivityResult with request code 1.
        price = findViewById(R.id.price);
        lnChooseImage = findViewById(R.id.lnChooseImage);
        imgProfilePic = findViewById(R.id.imgProfilePic);
        imgBack = findViewById(R.id.imgBack);
        tvContinue = findViewById(R.id.tvContinue);

        etName = findViewById(R.id.etName);
        etCompanyName = findViewById(R.id.etCompanyName);
        etAddress = findViewById(R.id.etAddress);
        etZipCode = findViewById(R.id.etZipCode);
        etState = findViewById(R.id.etState);
        etMobile = findViewById(R.id.etMobile);
        etEmail = findViewById(R.id.etEmail);
        etPass = findViewById(R.id.etPass);
        etStateLicense = findViewById(R.id.etStateLicense);
        etCallRate = findViewById(R.id.etCallRate);

        chkEnglish = findViewById(R.id.checkEnglish);
        chkSpanish = findViewById(R.id.checkSpanish);
        chkHindi = findViewById(R.id.checkHindi);

        lnChooseImage.setOnClickListener(this);
        tvContinue.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        price.setOnClickListener(this);

        // Pressing Enter in the address field moves focus to the zip code, so the form can be
        // filled in order from the keyboard.
        etAddress.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    etZipCode.requestFocus();
                }
                // Returning false leaves the key event unconsumed, so the field's default Enter
                // handling still runs after the focus change.
                return false;
            }
        });

        // Unlike the address listener, this one does not check the action, so both the down and
        // the up event of Enter move focus to the state field.
        etZipCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    etState.requestFocus();
                }
                return false;
            }
        });

        // The form is filled from the server each time the screen is created, so the fields show
        // stored values before the user edits them.
        getPlumberProfile();

    }

    /**
     * Loads the current profile and copies the first entry of the "details" array into the form;
     * when the network is down it only shows a toast.
     */
    private void getPlumberProfile(){
        if (Utils.isNetworkAvailable(this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    // Posting to the UI thread means the dialog is always built on the main
                    // thread, whichever thread runs onPreExecute.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(PlumberCompanyProfileActivity.this);
                            pb1.setMessage("Please wait...");
                            pb1.setCancelable(false);
                            pb1.show();
                        }
                    });
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    System.out.println("result :" + result);
                    try {
                        // An empty response skips parsing but still reaches the dismiss below, so
                        // the dialog does not stay on screen.
                        if (!result.equalsIgnoreCase("")) {
                            JSONObject job = new JSONObject(result);
                            if (job.optString("success").equalsIgnoreCase("true")) {

                                JSONArray jsonArray = job.getJSONArray("details");
                                if(jsonArray.length()>0){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    etEmail.setText(""+jsonObject.optString("email"));
                                    // The stored password is put back into the field because the
                                    // update request sends every field, the password included.
                                    etPass.setText(""+jsonObject.optString("password"));
                                    etMobile.setText(""+jsonObject.optString("mobile"));
                                    etState.setText(""+jsonObject.optString("state"));
                                    etZipCode.setText(""+jsonObject.optString("zipcode"));
                                    etAddress.setText(""+jsonObject.optString("address"));
                                    etName.setText(""+jsonObject.optString("name"));
                                    etCompanyName.setText(""+jsonObject.optString("companyname"));
                                    etStateLicense.setText(""+jsonObject.optString("state_licence"));

                                    // The rate is cut to a whole number, so 25.75 shows as 25; a
                                    // missing value shows as 0.
                                    int user_call_rate = (int) jsonObject.optDouble("video_call_rate", 0);  // converting call rate to integer

                                    etCallRate.setText(""+user_call_rate);

                                    // The language value is a comma list of codes; "1,3" checks
                                    // English and Hindi and leaves Spanish unchecked.
                                    String lang_str = jsonObject.optString("language");

                                    if(lang_str.contains("1")) { chkEnglish.setChecked(true); }
                                    if(lang_str.contains("2")) { chkSpanish.setChecked(true); }
                                    if(lang_str.contains("3")) { chkHindi.setChecked(true); }

                                    server_pic_url=jsonObject.optString("photo");
                                    if (server_pic_url!= null && !server_pic_url.equalsIgnoreCase("")) {

                                        Picasso.with(PlumberCompanyProfileActivity.this).load("" + server_pic_url).placeholder(R.drawable.img_compny_profile_default).into(imgProfilePic);

                                    }
                                }

                            } else if (job.optString("success").equalsIgnoreCase("false")) {

                            }
                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        // Any parse error also dismisses the dialog, so a malformed response does
                        // not leave the screen blocked.
                        pb1.dismiss();
                        e.printStackTrace();
                    }

                }
            }.execute(new CallRequest().getPlumberProfile());
        } else {
            Utils.showToast("Please Connect to Internet",this);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lnChooseImage:
                // Picking an image needs storage permission; when it is denied, a dialog tells the
                // user why instead of opening the picker.
                PermissionReq.with(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).result(new PermissionResult() {
                    @Override
                    public void onGranted() {
                        pickImage();
                    }

                    @Override
                    public void onDenied() {
                        Log.e(getClass().getSimpleName(), "denied");
                        showDialogMessage(getString(R.string.title_storage_permission));
                    }
                }).request();
                break;

            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.tvContinue:
                // Checks run top to bottom and stop at the first failing field, so only one error
                // shows at a time and the update starts only when every check passes.
                if (etName.getText().toString().equalsIgnoreCase("")) {
                    etName.setError("Enter Name");
                } else if (etCompanyName.getText().toString().equalsIgnoreCase("")) {
                    etCompanyName.setError("Enter CompanyName");
                } else if (etAddress.getText().toString().equalsIgnoreCase("")) {
                    etAddress.setError("Enter Address");
                } else if (etZipCode.getText().toString().equalsIgnoreCase("")) {
                    etZipCode.setError("Enter ZipCode");
                } else if (etState.getText().toString().equalsIgnoreCase("")) {
                    etState.setError("Enter State");
                } else if (etMobile.getText().toString().equalsIgnoreCase("")) {
                    etMobile.setError("Enter Mobile");
                }else if (etMobile.getText().toString().trim().length()<8){
                    etMobile.setError("Enter Valid Mobile");

                } else if (etEmail.getText().toString().equalsIgnoreCase("")) {
                    etEmail.setError("Enter Email");
                } else if (etPass.getText().toString().equalsIgnoreCase("")) {
                    etPass.setError("Enter Password");
                } else if (etPass.getText().toString().length()<6) {
                    etPass.setError("Please Enter Minimum 6 Digit Password");
                } else if (etStateLicense.getText().toString().equalsIgnoreCase("")) {
                    etStateLicense.setError("Enter StateLicense");
                } else if (etCallRate.getText().toString().equalsIgnoreCase("")) {
                    etCallRate.setError("Enter CallRate");
                } else if(Float.parseFloat(etCallRate.getText().toString().trim())<10 || Float.parseFloat(etCallRate.getText().toString().trim())>100){
                    etCallRate.setError("Please Enter CallRate Between $10 - $100");
                } else if (!chkEnglish.isChecked() && !chkSpanish.isChecked() && !chkHindi.isChecked()){
                    Utils.showToast("Please select known language",this);
                }
                else {
                    updatePlumberProfile();
                }
                break;
            case R.id.price:
                Intent i = new Intent(PlumberCompanyProfileActivity.this, PriceActivity.class);
                // Request code 1 is matched in onActivityResult, which writes the returned rate
                // into the call rate field.
                startActivityForResult(i, 1);
                break;
        }
    }

    /**
     * Sends every form field and the checked language codes to the server and shows the server's
     * message whether the update succeeded or not.
     */
    private void updatePlumberProfile() {
        if (Utils.isNetworkAvailable(this)) {
            // Each checked code gets a trailing comma, e.g. English and Hindi give "1,3,", which
            // the call below trims to "1,3".
            String lang_str = "";
            if(chkEnglish.isChecked()){
                lang_str+="1,";
            }
            if(chkSpanish.isChecked()){
                lang_str+="2,";
            }
            if(chkHindi.isChecked()){
                lang_str+="3,";
            }

            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(PlumberCompanyProfileActivity.this);
                            pb1.setMessage("Please wait...");
                            pb1.setCancelable(false);
                            pb1.show();
                        }
                    });
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    System.out.println("result :" + result);
                    try {
                        if (!result.equalsIgnoreCase("")) {
                            JSONObject job = new JSONObject(result);
                            if (job.optString("success").equalsIgnoreCase("true")) {

                                // Success and failure both show the server's "message" text; only
                                // the response's wording differs.
                                Utils.showToast("" + job.optString("message"),PlumberCompanyProfileActivity.this);
                            } else if (job.optString("success").equalsIgnoreCase("false")) {
                                Utils.showToast("" + job.optString("message"),PlumberCompanyProfileActivity.this);

                            }
                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                    }

                }
            }.execute(new CallRequest().updatePlumberProfile(etName.getText().toString(), etCompanyName.getText().toString()
                    , etAddress.getText().toString(), etZipCode.getText().toString(), etState.getText().toString(), etMobile.getText().toString(),
                    etEmail.getText().toString(), etPass.getText().toString(), etStateLicense.getText().toString(), etCallRate.getText().toString(),
                    lang_str.substring(0,lang_str.length()-1)));

        } else {
            Utils.showToast("Please Connect to Internet",this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the image picker go back to it first; every other result is handled only
        // when the user confirmed it.
        if (imagePickRequest != null && requestCode == ImagePickRequest.REQUEST_CODE) {
            imagePickRequest.onActivityResult(requestCode, resultCode, data);
        }else if (resultCode == RESULT_OK) {

            if(requestCode == PICK_IMAGE_REQUEST){
                filePath = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    imgProfilePic.setImageBitmap(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else if (requestCode == 1) {
                // The rate comes back as an int extra under EXTRA_TEXT; if it is not an int, the
                // default 1 is used.
                if(data.hasExtra(Intent.EXTRA_TEXT)) {

                    int val = data.getIntExtra(Intent.EXTRA_TEXT,1);
                    etCallRate.setText(""+val);
                }
            }
        }
    }


    /**
     * Starts a new pick request without cropping; a successful pick shows a preview and then
     * uploads the file right away.
     */
    public void pickImage() {
        imagePickRequest = ImagePickRequest.with(this);
        imagePickRequest.result(new ImagePickResult() {
            @Override
            public void onSuccess(ImagePicRequestResultData resultData) {

                // The preview is drawn from the local file, so the new photo shows before the
                // upload finishes.
                loadFile(PlumberCompanyProfileActivity.this, new File(resultData.getFilePath()), imgProfilePic);

                selectedFile = resultData.getFilePath();
                Log.e(getClass().getSimpleName(), "success");
                uploadPic();
            }

            @Override
            public void onFail(String failureReason) {
                Log.e(getClass().getSimpleName(), failureReason);
            }
        }).allowCropping(false).request();
    }


    /**
     * Uploads selectedFile as the "image" part with the user id; the progress dialog is dismissed
     * in both Retrofit callbacks.
     */
    private void uploadPic() {

        pb1 = new ProgressDialog(PlumberCompanyProfileActivity.this);
        pb1.setMessage("Please wait...");
        pb1.setCancelable(false);
        pb1.show();

        Map<String, RequestBody> map = new HashMap<>();
        // The "name" part always carries the same fixed text; only the uId and the image part
        // change between uploads.
        map.put("name", RequestBody.create(MultipartBody.FORM, "xyz"));
        map.put("uId", RequestBody.create(MultipartBody.FORM, ""+Constant.userId));

        Call<Response> call = new ApiClient(this).getClient().create(ApiInterface.class).uploadProfile(map, prepareFilePart("image", selectedFile));
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                pb1.dismiss();
                // A successful response clears selectedFile and shows the server message; a failed
                // response shows its message only when it has a body.
                if (response.body() != null && response.isSuccessful()) {
                    selectedFile = "";
                    Toast.makeText(PlumberCompanyProfileActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                } else if (response.body() != null)
                    Toast.makeText(PlumberCompanyProfileActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                pb1.dismiss();
                // A network failure is only logged, so the user sees the dialog close with no
                // message.
                Log.e(getClass().getSimpleName(), "onFailure : " + t.getMessage());
            }
        });
    }


    /**
     * Resolves a content Uri to a file path from the MediaStore DATA column of the first row; when
     * the query returns no cursor, the Uri's own path is used.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        String path = null;
        if (cursor == null) {
            path = uri.getPath();
        } else {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        return path;
    }


    @Nullable
    public MultipartBody.Part prepareFilePart(String partName, String file_path) {
        if (!TextUtils.isEmpty(file_path)) {
            File file = new File(file_path);
            ProgressRequestBody requestFile = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                    Log.e("tag", "" + percentage);
                }
            });
            // Characters other than ASCII letters, digits and dots are dropped, so "my photo
            // (1).jpg" becomes "myphoto1.jpg".
            String file_name = file.getName().replaceAll("[^A-Za-z0-9.]", "");
            String base_name = file_name.replaceAll("\\.[^.]*$", "");
            // a name that is only an extension gets the part name in front
            if (base_name.isEmpty()) {
                // For example "#.png" cleans to ".png", whose base name is empty, so the part is
                // named "image.png".
                file_name = partName + file_name;
            }
            return MultipartBody.Part.createFormData(partName, file_name, requestFile);
        }
        return null;
    }

    /**
     * Finds the MIME type from the path's extension; "pic.jpg" gives image/jpeg, and a path
     * without a recognised extension gives null.
     */
    public String getMimeType(String file_path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file_path);
        if (extension != null)
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        else
            return null;
    }

    public void showDialogMessage(String title) {
        // The dialog cannot be cancelled by tapping outside it; the OK button only closes it.
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(getResources().getString(R.string.message_permission))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Loads the file into the view as a square sized to the view's longer side; before layout the
     * view reports zero size, so 200 pixels is used instead.
     */
    public void loadFile(final Context context, File file, final ImageView profilePic) {
        int height = profilePic.getHeight(), width = profilePic.getWidth();
        int size = 200;
        if (width > 0 && height > 0) {
            // A view 300 wide and 450 high gives a size of 450, so the image is decoded large
            // enough to fill the longer side.
            if (width < height)
                size = height;
            else
                size = width;
        }
        try {
            RequestOptions options = new RequestOptions()
                    .signature(new ObjectKey(file.lastModified()))
                    .override(size, size);
            Glide.with(context).load(file).apply(options).into(profilePic);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }




    /**
     * Saves the bitmap to the device's MediaStore under the title "Title" and returns the Uri of
     * the new entry, parsed from the returned string.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


}
