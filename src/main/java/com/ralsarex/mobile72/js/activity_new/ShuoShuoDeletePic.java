/*
 * Previews the image at the path given in the "file_name" extra and lets the user confirm deleting
 * it. Confirming returns RESULT_OK with "del_or_not" set to true. Cancelling finishes without
 * setting a result, so the caller gets RESULT_CANCELED.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

public class ShuoShuoDeletePic extends BaseActivity2 {

    private String fileName;

    @Override
    protected void setMainView() {
        setContentView(R.layout.shuoshuo_del_pic_layout);
    }

    @Override
    protected void getIntentParams() {
        fileName = getIntent().getStringExtra("file_name");
    }

    @Override
    protected void setView() {
        // decodeFile returns null when the path cannot be decoded, and the ImageView is then left
        // empty.
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        ImageView img = (ImageView) findViewById(R.id.img);
        img.setImageBitmap(bitmap);

        findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
        findViewById(R.id.del).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.titlebtn_cancel:
            finish();
            break;
        case R.id.del:
            intent = new Intent();
            intent.putExtra("del_or_not", true);
            setResult(RESULT_OK, intent);
            finish();
            break;
        }
    }
}
