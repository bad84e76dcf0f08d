/*
 * Standby screen that moves one step through a lesson's pages. It reads objectNo, pageNo and a
 * click direction from the intent. It then asks getNextPosition for the position one step forward
 * (1, for "onRightClick") or back (-1, for "onLeftClick"). When the position changes, it passes
 * the new one to setCurrentPage. When the position comes back unchanged, a notice is shown only if
 * isPreview is set.
 */
package com.lorralio.kspace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class EduContView00 extends LorralioActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.educontview_standby);

        Log.e(this.getLocalClassName(), "onCreate ");

        Log.e(this.getLocalClassName(), "onRightClick ");
        Bundle extras = getIntent().getExtras();

        // Without extras, only the standby layout is shown. The "click" extra must be present,
        // because a null value throws NullPointerException at equals. Missing object or page
        // numbers are read as 0.
        if (extras != null) {
            int nNobjectNo = extras.getInt("objectNo");
            int nNpageNo = extras.getInt("pageNo");
            String szClick = extras.getString("click");

            if (szClick.equals("onRightClick")) {
                int[] szXmlAttr = getNextPosition(1, nNobjectNo, nNpageNo);

                int nextObjectNo = szXmlAttr[0];
                int nextPageNo = szXmlAttr[1];

                // An unchanged position means getNextPosition made no move. In preview mode the
                // user is told the preview is complete, and confirming clears isPreview and
                // finishes the screen.
                if (nNobjectNo == nextObjectNo && nNpageNo == nextPageNo) {
                    if (isPreview == true) {
                        new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage("학습 미리보기를 완료하였습니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                isPreview = false;
                                finish();
                            }
                        }).show();

                    }
                } else {
                    setCurrentPage(nextObjectNo, nextPageNo);
                }
            } else if (szClick.equals("onLeftClick")) {
                int[] szXmlAttr = getNextPosition(-1, nNobjectNo, nNpageNo);

                int nextObjectNo = szXmlAttr[0];
                int nextPageNo = szXmlAttr[1];

                // Same check for the backward direction. Here the notice says the preview is
                // ending, and confirming again clears isPreview and finishes.
                if (nNobjectNo == nextObjectNo && nNpageNo == nextPageNo) {
                    if (isPreview == true) {
                        new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage("학습 미리보기를 종료합니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                isPreview = false;
                                finish();
                            }
                        }).show();

                    }
                } else {
                    setCurrentPage(nextObjectNo, nextPageNo);
                }
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
