/*
 * Test screen with a text field and a clear button, so keyboard input can be typed, checked and
 * wiped repeatedly without leaving the activity.
 */
package com.amazon.tv.ime.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.amazon.tv.ime.R;

public class TestEmailKeyboardActivity extends Activity {
  public Button btn_clear;
  public EditText edittext_input;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.test_activity_email_keyboard);
    btn_clear = (Button) findViewById(R.id.btn_clear);
    edittext_input = (EditText) findViewById(R.id.edittext_input);
    btn_clear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Emptying the field resets it for the next round of typing.
        edittext_input.setText("");
      }
    });
  }
}
