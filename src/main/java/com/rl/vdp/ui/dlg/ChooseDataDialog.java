/*
 * Builds a single-choice AlertDialog from the names of the items given through chained setters,
 * which must all be called before the dialog is shown because onCreateDialog reads them then.
 * mChosen starts at the index of the current item and follows each tap. OK passes the item at that
 * index to the listener, and Cancel only closes.
 */
package com.rl.vdp.ui.dlg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.rl.commons.bean.EdwinItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose one of a list of data, the current one chosen at the start. OK reports the
 * chosen item; Cancel closes.
 */
public class ChooseDataDialog extends DialogFragment {

    private String mTitle;
    private String mOkStr;
    private String mCancelStr;
    private EdwinItem mCurData;
    private List<EdwinItem> mDatas = new ArrayList<>();
    private OnDataChooseListener mListener;
    /**
     * -1 means that no item is chosen.
     */
    private int mChosen;

    public ChooseDataDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ChooseDataDialog setCurData(EdwinItem curData) {
        mCurData = curData;
        return this;
    }

    public ChooseDataDialog setDatas(List<EdwinItem> datas) {
        mDatas = datas;
        return this;
    }

    public ChooseDataDialog setOkStr(String okStr) {
        mOkStr = okStr;
        return this;
    }

    public ChooseDataDialog setCancelStr(String cancelStr) {
        mCancelStr = cancelStr;
        return this;
    }

    public ChooseDataDialog setOnDataChooseListener(OnDataChooseListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[mDatas.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mDatas.get(i).getName();
        }
        // indexOf uses EdwinItem.equals, which compares values only, so a current item with the
        // right value is found whatever its name. For example, with values 0 to 12 and current
        // value 6, row 6 starts checked. A null or absent current item gives -1, so nothing is
        // checked.
        mChosen = mDatas.indexOf(mCurData);
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setSingleChoiceItems(names, mChosen, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mChosen = which;
                    }
                })
                .setPositiveButton(mOkStr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With nothing chosen, OK just closes the dialog.
                        if (mListener != null && mChosen >= 0) {
                            mListener.onDataChoose(mDatas.get(mChosen));
                        }
                    }
                })
                .setNegativeButton(mCancelStr, null)
                .create();
    }

    public interface OnDataChooseListener {
        void onDataChoose(EdwinItem item);
    }
}
