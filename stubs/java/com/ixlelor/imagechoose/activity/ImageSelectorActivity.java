// Stand-in for the com.ixlelor.imagechoose image picker: not served here.
// Lists the device's images (MediaStore) by file name; one is picked and returned as a path list.
package com.ixlelor.imagechoose.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixlelor.bluecollarloan.R;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    /** Result extra: ArrayList<String> of the picked image paths. */
    public static final String EXTRA_RESULT = "select_result";

    public interface SelectorAdapter {
        void setSystemTintStateBar();

        int getTintStateBarBgColor();

        boolean isUseDefaultHeader();

        ViewGroup getHeaderView(ViewGroup customHeader);

        View getLeftBackIcon(ViewGroup customHeader);

        Button getSubmitButton(ViewGroup customHeader);
    }

    private SelectorAdapter adapter;
    private int enterAnim, exitAnim;
    private final ArrayList<String> paths = new ArrayList<>();

    public void setSelectorAdapter(SelectorAdapter adapter) {
        this.adapter = adapter;
    }

    /** Transition used when this page closes. */
    public void setTransitionAnim(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagechoose_selector);
        ViewGroup header = (ViewGroup) findViewById(R.id.imagechoose_header);
        View back = findViewById(R.id.imagechoose_back);
        Button submit = (Button) findViewById(R.id.imagechoose_submit);
        if (adapter != null) {
            adapter.setSystemTintStateBar();
            getWindow().setStatusBarColor(adapter.getTintStateBarBgColor());
            if (!adapter.isUseDefaultHeader()) {
                header.removeAllViews();
                header.addView(adapter.getHeaderView(header));
                back = adapter.getLeftBackIcon(header);
                submit = adapter.getSubmitButton(header);
            }
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ListView list = (ListView) findViewById(R.id.imagechoose_list);
        list.setEmptyView(findViewById(R.id.imagechoose_empty));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        loadImages();
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        final Button submitButton = submit;
        submitButton.setEnabled(false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                submitButton.setEnabled(true);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = list.getCheckedItemPosition();
                if (position == ListView.INVALID_POSITION) {
                    return;
                }
                ArrayList<String> result = new ArrayList<>();
                result.add(paths.get(position));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
                finish();
            }
        });
    }

    private void loadImages() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } catch (SecurityException e) {
            // no permission to read the images: the list stays empty
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (enterAnim != 0 || exitAnim != 0) {
            overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
