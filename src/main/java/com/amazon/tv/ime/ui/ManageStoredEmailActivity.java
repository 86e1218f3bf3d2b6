/*
 * Lets the user review the stored email addresses and delete entries before saving. The screen
 * lists a copy of the cache's email list, and removals change only that copy. The confirm button
 * hands the edited copy to a StoredEmailCache.SaveEmailsTask on the cache's executor and closes
 * the screen; cancel closes it and drops the edits. Because the adapter is rebuilt from the cache
 * on every resume, edits that have not been confirmed are lost if the activity is paused and
 * resumed.
 */
package com.amazon.tv.ime.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.tv.ime.R;
import com.amazon.tv.ime.emailstore.StoredEmail;
import com.amazon.tv.ime.emailstore.StoredEmailCache;
import com.amazon.tv.ime.util.Utils;
import com.amazon.tv.util.FontUtils;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Activity that list out all the stored emails from cache
 * Delete an email from cache
 *
 * NOTE: listview item = R.layout.listview_item
 **/
public class ManageStoredEmailActivity extends Activity {

  public static final String TAG = Utils.getSafeTag(ManageStoredEmailActivity.class.getSimpleName());
  public ListView listView;
  public Button btn_cancel;
  public Button btn_confirm;
  public TextView header;
  public TextView emptyList;
  public ListViewAdapter adapter;
  public Typeface emberTypeface = null;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_manage_stored_email);
    listView = findViewById(R.id.listview);
    listView.setItemsCanFocus(true);
    btn_cancel = findViewById(R.id.btn_cancel);
    btn_confirm = findViewById(R.id.btn_confirm);
    header = findViewById(R.id.txt_header);
    emptyList = findViewById(R.id.txt_empty);
    // The typeface may be null, so every later setTypeface call is guarded and the default font
    // stays in that case.
    emberTypeface = FontUtils.FontType.AmazonEmberDisplayRegular.mTypeface;

    btn_confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (adapter != null) {
          Log.i(TAG, adapter.emails.size() + " emails retrieved from adapter and stored");
          StoredEmailCache cache = StoredEmailCache.getInstance();
          // The save runs on the cache's own executor, so finish() below does not wait for it. The
          // task receives the adapter's edited list, including any removals made on this screen.
          cache.mExecutorService.execute(
                new StoredEmailCache.SaveEmailsTask(cache, ManageStoredEmailActivity.this, adapter.emails));
        }
        finish();
      }
    });

    btn_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    if (emberTypeface != null) {
      Log.i(TAG, "Typeface set");
      btn_cancel.setTypeface(emberTypeface);
      btn_confirm.setTypeface(emberTypeface);
      header.setTypeface(emberTypeface);
      emptyList.setTypeface(emberTypeface);
    }
    syncAdapterWithLocalStorage();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Rebuilding here as well as in onCreate means the first launch syncs twice, and any
    // unconfirmed removals are thrown away whenever the activity resumes.
    syncAdapterWithLocalStorage();
  }

  public final void syncAdapterWithLocalStorage() {
    ArrayList<StoredEmail> localEmails = StoredEmailCache.getInstance().mEmails;
    // The adapter works on a copy, so removals leave the cache's list untouched until confirm
    // saves them.
    ArrayList<StoredEmail> emails = new ArrayList<StoredEmail>(localEmails);
    adapter = new ListViewAdapter(emails, this);
    listView.setAdapter(adapter);
    // With nothing stored there is nothing to save, so the confirm button is hidden and the empty
    // message is shown instead.
    if (emails.size() == 0) {
      emptyList.setVisibility(View.VISIBLE);
      btn_confirm.setVisibility(View.INVISIBLE);
    } else {
      listView.requestFocus();
    }
  }

  public final class ListViewAdapter extends ArrayAdapter<StoredEmail> {
    public final ArrayList<StoredEmail> emails;

    public ListViewAdapter(ArrayList<StoredEmail> itemNames, Context context) {
      super(context, R.layout.listview_item, itemNames);
      this.emails = itemNames;
    }

    @SuppressLint("ViewHolder")
    @Override
    public final View getView(final int pos, View view, ViewGroup parent) {
      // A fresh row is inflated on every call instead of reusing the passed-in view, which is why
      // the ViewHolder lint warning is suppressed.
      StoredEmail item = emails.get(pos);
      LayoutInflater inflater = LayoutInflater.from(getContext());
      view = inflater.inflate(R.layout.listview_item, parent, false);
      // The row root carries the email string as its tag. The remove handler reaches the row
      // through the button's parent and matches entries on this string.
      view.setTag(item.mEmail);

      TextView txt_item = view.findViewById(R.id.txt_listitem);
      if(emberTypeface != null) {
        txt_item.setTypeface(emberTypeface);
      }
      txt_item.setText(item.mEmail);

      ImageView btn_item = view.findViewById(R.id.btn_remove);
      // Primary emails cannot be removed: their button is hidden and made unfocusable so that
      // remote navigation skips it.
      if (item.mPrimary) {
        btn_item.setVisibility(View.INVISIBLE);
        btn_item.setFocusable(false);
        btn_item.setEnabled(false);
      } else {
        btn_item.setVisibility(View.VISIBLE);
        btn_item.setFocusable(true);
        btn_item.setEnabled(true);
        btn_item.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Assumes the remove button's direct parent is the row root, a RelativeLayout. A
            // different parent would make this cast throw, and the throw happens outside the try
            // below.
            RelativeLayout row = (RelativeLayout) v.getParent();

            String tag = (String) row.getTag();
            try {
              // Iterate over the list, search for the email and remove the first instance of it
              ListIterator<StoredEmail> li = emails.listIterator();
              while (li.hasNext()) {
                StoredEmail next = li.next();
                if (next.mEmail.equals(tag)) {
                  li.remove();
                  break;
                }
              }
              // Redrawing after the removal makes getView run again against the shortened list.
              ListViewAdapter.this.notifyDataSetChanged();
            } catch (Exception e) {
              Log.e(TAG, e.getLocalizedMessage());
            }
          }
        });
      }
      return view;
    }
  }
}
