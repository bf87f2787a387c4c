package com.jalrito.utilscommon;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Contract each screen fragment fulfils: its folder count plus callbacks for picked files, chosen
 * entries and data reloads.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getFolderCount();

    public abstract void onFilePicked(File path);

    public abstract void onEntryChosen(String volumePath, String folderName);

    public abstract void onLoadData();

    public abstract void onRefreshData();

}
