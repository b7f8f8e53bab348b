/*
 * Builds a sign-in screen whose text fields come from the first configured auth provider, gathers
 * their values into a name-to-value map and passes it to the app's auth object, finishing when
 * that object reports the user as authorised. The sign-in button is enabled only when each field
 * is non-empty and no progress indicator is showing, and adjustValidFields recomputes this after
 * each edit, on the Done key and when the app becomes ready. A "ForceLogin" flag, from the launch
 * intent or saved state, hides Cancel and blocks back and up navigation. The auth listener and an
 * optional app-ready receiver are registered in onCreate and released in onDestroy.
 */
package com.altero.pugpigbolt.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ActivityAuthLogInBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.UriUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends GooglePlayServicesUpdateBaseActivity {
  /**
   * Incremented on each press, release and cancel of the logo; a delayed check compares it with
   * the value captured at press time, so any later touch event voids a pending version-info popup.
   */
  int authLogoTouchCount;
  public static final int REQUEST_CODE = 0x1000;
  private ActivityAuthLogInBinding binding = null;
  /**
   * One field per provider parameter, in parameter order; each field's tag holds its parameter
   * index.
   */
  private ArrayList<EditText> authParameters = new ArrayList<EditText>();
  private boolean forceLogin;
  private BoltConfig.AuthConfig providerConfig = null;
  /**
   * Keeps repeated sign-in taps from registering the auth-changed listener more than once.
   */
  private boolean listeningForAuthChanges;
  private AppBroadcastReceiver localBroadcastReceiver;

  /**
   * The extra is only added when force is true, so its absence reads as false in onCreate.
   */
  public static void start(Activity parent, boolean force) {
    Intent starter = new Intent(parent, LoginActivity.class);
    if (force)
      starter.putExtra("ForceLogin", true);

    parent.startActivityForResult(starter, REQUEST_CODE);
  }

  @Override
  protected void onCreate(Bundle savedInstance)
  {
    super.onCreate(savedInstance);

    binding = DataBindingUtil.<ActivityAuthLogInBinding>setContentView(this, R.layout.activity_auth_log_in);
    binding.setTheme(App.getTheme());
    
    // get force flag
    if (savedInstance == null) {
      // On first creation the launch intent's extras are read in place of saved state;
      // onSaveInstanceState writes the flag back so it survives recreation.
      savedInstance = getIntent().getExtras();
    }
    if (savedInstance != null) {
      forceLogin = savedInstance.getBoolean("ForceLogin", false);
    }
    else
      forceLogin = false;

    // Holding the logo for five seconds shows the version info
    binding.authLogo.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
            authLogoTouchCount++;
            // Example: a press makes the count 1 and captures 1; the release makes it 2, so when
            // the runnable runs after 5000 ms, 2 != 1 and nothing is shown. Only a press held for
            // the full five seconds with no other event keeps the values equal.
            final int touchCountWhenPressed = authLogoTouchCount;
            binding.authLogo.getHandler().postDelayed(new Runnable() {
              @Override
              public void run() {
                if (LoginActivity.this != null && authLogoTouchCount == touchCountWhenPressed) {
                  SettingsFragment.showVersionInfo(LoginActivity.this);
                }
              }
            }, 5000);
            break;

          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            authLogoTouchCount++;
            break;
        }
        // Consuming the press is what lets the logo receive the following UP and CANCEL events
        // that bump the counter.
        return true;
      }
    });

    binding.authTitle.setText(StringUtils.getLocalisableString(R.string.sign_in_title));
    binding.authSignin.setText(StringUtils.getLocalisableString(R.string.sign_in_sign_in));
    binding.authForgottenpassword.setText(StringUtils.getLocalisableString(R.string.sign_in_forgotten_password_link));
    binding.authHelpheading.setText(StringUtils.getLocalisableString(R.string.sign_in_help_heading));
    binding.authNeedhelp.setText(StringUtils.getLocalisableString(R.string.sign_in_help_link));
    binding.authCancel.setText(StringUtils.getLocalisableString(R.string.sign_in_cancel));

    // Add parameter fields for the first provider
    if (App.getConfig().authProviders.size() > 0) {
      providerConfig = App.getConfig().authProviders.get(0);

      LinearLayout fieldLayout = findViewById(R.id.auth_fields);

      int primaryTextColor = App.getTheme().getSign_in_field_text_colour();
      int primaryBackgroundColor = App.getTheme().getSign_in_field_background_colour();
      // A field is painted with its own background only when that colour differs from the screen
      // background; otherwise the default background is tinted with the text colour so the field
      // stays visible.
      boolean hasBackgroundColor = !(primaryBackgroundColor == App.getTheme().getSign_in_background_colour());

      for (int idx = 0; idx < providerConfig.numberOfParameters(); ++idx) {
        EditText param = new EditText(this);

        String stringLabel = StringUtils.getNamedLocalisableString(providerConfig.labelForParameter(idx));
        // The label is first tried as a named localisable string key; when that gives an empty
        // string the raw label is shown.
        param.setHint(TextUtils.isEmpty(stringLabel) ? providerConfig.labelForParameter(idx) : stringLabel);
        param.setTag(Integer.valueOf(idx));
        param.setSingleLine(true);
        param.setPadding(Display.dpToPixel(12), param.getPaddingTop(), Display.dpToPixel(12), param.getPaddingBottom());
        param.setTextColor(primaryTextColor);
        if (hasBackgroundColor)
          param.setBackgroundColor(primaryBackgroundColor);
        else {
          Drawable background = DrawableCompat.wrap(param.getBackground());
          DrawableCompat.setTint(background, primaryTextColor);
          param.setBackground(background);
        }

        // Every field but the last gets Next; the last gets Done, which the editor-action listener
        // turns into a sign-in tap.
        param.setImeOptions(idx < providerConfig.numberOfParameters() - 1 ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        setEditTextBehaviour(param, providerConfig.typeForParameter(idx));

        authParameters.add(param);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, Display.dpToPixel(12));
        fieldLayout.addView(param, lp);
      }

      binding.authHelpheading.setVisibility(providerConfig.showHelpLink ? View.VISIBLE : View.GONE);
      binding.authNeedhelp.setVisibility(providerConfig.showHelpLink ? View.VISIBLE : View.GONE);
      binding.authNeedhelp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Provider-specific key first, e.g. key "x" looks up "sign_in_help_url_x", then the
          // generic key; launchExternalUri drops an empty or unlaunchable result.
          String helpUrl = StringUtils.getNamedLocalisableString("sign_in_help_url_" + providerConfig.key);
          if (TextUtils.isEmpty(helpUrl)) {
            // Fallback to non-provider specific help url string
            helpUrl = StringUtils.getNamedLocalisableString("sign_in_help_url");
          }

          Uri helpUri = Uri.parse(helpUrl);
          LoginActivity.this.launchExternalUri(helpUri);
        }
      });

      binding.authForgottenpassword.setVisibility(providerConfig.showForgottenPasswordLink ? View.VISIBLE : View.GONE);
      binding.authForgottenpassword.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          String forgottenPasswordUrl = StringUtils.getNamedLocalisableString("sign_in_forgotten_password_url_" + providerConfig.key);
          if (TextUtils.isEmpty(forgottenPasswordUrl)) {
            // Fallback to non-provider specific forgotten password url string
            forgottenPasswordUrl = StringUtils.getNamedLocalisableString("sign_in_forgotten_password_url");
          }

          Uri forgottenPasswordUri = Uri.parse(forgottenPasswordUrl);
          LoginActivity.this.launchExternalUri(forgottenPasswordUri);
        }
      });
    }

    // Hidden for forced sign-in, in line with the back and up blocks below.
    binding.authCancel.setVisibility((forceLogin) ? View.GONE : View.VISIBLE);
    binding.authCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LoginActivity.this.finish();
      }
    });

    binding.authSignin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        binding.authMessage.setText("");

        // A visible progress view also makes adjustValidFields keep sign-in disabled while the
        // request is running.
        binding.authProgress.setVisibility(View.VISIBLE);
        binding.authSignin.setVisibility(View.INVISIBLE);
        binding.authSignin.setEnabled(false);

        enableParamFields(false);

        HashMap<String,String> params = new HashMap<String, String>();
        for (EditText param : authParameters) {
          Integer tag = (Integer)param.getTag();
          // Keys are parameter names, so two parameters sharing a name leave only the later
          // field's value in the map.
          params.put(providerConfig.nameForParameter(tag), param.getText().toString());
        }

        if (!listeningForAuthChanges) {
          listeningForAuthChanges = true;
          // Keyed by this activity's hashCode, the same key onDestroy uses to remove it.
          App.getAuth().addOnAuthChanged(LoginActivity.this.hashCode(), new IRunnableWith<String>() {
            @Override
            public void run(String message) {
              // Success resets the feeds and closes; any other callback counts as failure, showing
              // the message (or "Unknown Error" when null) and restoring the button and fields.
              if (App.getAuth().isAuthorised()) {
                App.resetFeeds();
                LoginActivity.this.finish();
                return;
              }

              binding.authMessage.setText(message == null ? "Unknown Error" : message);

              binding.authSignin.setEnabled(true);
              binding.authSignin.setVisibility(View.VISIBLE);
              binding.authProgress.setVisibility(View.INVISIBLE);

              enableParamFields(true);
            }
          });
        }

        // Initiate the actual login
        App.getAuth().login(params);
      }
    });

    for (EditText editText : authParameters) {
      editText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          adjustValidFields();
        }

        @Override
        public void afterTextChanged(Editable editable) { }
      });

      editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // Only Done triggers sign-in; returning false for other actions leaves them to default
          // handling, such as moving to the next field.
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Validity is rechecked first, so Done on an incomplete form does nothing.
            adjustValidFields();
            if (binding.authSignin.isEnabled()) {
              binding.authSignin.callOnClick();
            }

            return true;
          }

          return false;
        }
      });
    }

    // Sets the initial disabled state before any typing.
    adjustValidFields();

    // Handle the case when the activity gets launched before the app is ready
    if (!App.isReady()) {
      binding.authProgress.setVisibility(View.VISIBLE);
      binding.authSignin.setVisibility(View.INVISIBLE);
      binding.authSignin.setEnabled(false);

      HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> receiverActions = new HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>>();
      receiverActions.put(AppBroadcastReceiver.Action.AppIsReady, new IRunnableWith<Bundle>() {
        @Override
        public void run(Bundle data) {
          binding.authProgress.setVisibility(View.INVISIBLE);
          binding.authSignin.setVisibility(View.VISIBLE);
          adjustValidFields();
        }
      });
      localBroadcastReceiver = AppBroadcastReceiver.register(this, receiverActions);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("ForceLogin", forceLogin);
  }

  @Override
  protected void onDestroy() {
    if (localBroadcastReceiver != null) {
      localBroadcastReceiver.unregister();
    }

    // Called whether or not sign-in was ever tapped and a listener registered.
    App.getAuth().removeOnAuthChanged(hashCode());
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    App.getAnalytics().setScreen(this, "/Account/SignIn", null, null);
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Returning false leaves up navigation unhandled while sign-in is forced.
    if (forceLogin) return false;

    onBackPressed();
    return true;
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while sign-in is forced.
    if (!forceLogin) {
      super.onBackPressed();
    }
  }

  private void adjustValidFields() {
    // Starts false while the progress view is visible, else true, and then requires each field to
    // be non-empty; with no fields it stays true.
    boolean enableSubmit = (binding.authProgress.getVisibility() == View.VISIBLE) ? false : true;

    if (enableSubmit) {
      for (EditText editText : authParameters) {
        enableSubmit = enableSubmit && (editText.getText().toString().length() != 0);
      }
    }

    binding.authSignin.setEnabled(enableSubmit);
  }

  private void enableParamFields(boolean enable) {
    for (EditText editText : authParameters) {
      editText.setEnabled(enable);
    }
  }

  private void setEditTextBehaviour(EditText field, BoltConfig.AuthConfigParamType fieldType) {
    // Every field suppresses suggestions; email adds the email variation and password adds the
    // password variation plus masking, while other types stay plain text. The typeface is set to
    // the default in every case.
    int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    TransformationMethod trans = null;
    Typeface font = Typeface.DEFAULT;

    switch (fieldType) {
      case email:
        inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        break;

      case password:
        inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;

        trans = PasswordTransformationMethod.getInstance();
        break;

      default:
        break;
    }

    field.setInputType(inputType);
    // A null transformation means no masking for non-password fields.
    field.setTransformationMethod(trans);
    field.setTypeface(font);
  }

  private void launchExternalUri(Uri uri) {
    // Null, empty or unlaunchable URIs are only logged at debug level, and no activity is started.
    if (uri == null || TextUtils.isEmpty(uri.toString()) || !UriUtils.canLaunchUri(uri)) {
      App.getLog().d("Login attempted to open an invalid external url");
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(uri);
    startActivity(intent);
  }
}
