/*
 * Describes the menu footer image as a downloadable asset. Its source URL and creation time come
 * from AndroidInfo, and the file is kept in the app's files directory. The object registers itself
 * as its base class's listener, then passes each update result on to one outer listener, tagged
 * MENU_FOOTER.
 */
package com.bellalor.volume.dynamicassets;

import com.bellalor.volume.enums.DynamicAssetType;
import com.bellalor.volume.interfaces.AssetListener;
import com.bellalor.volume.interfaces.DynamicAsset;
import com.bellalor.volume.objects.AndroidInfo;
import com.bellalor.wil.VolumeApplication;

public class MenuFooterImage extends BaseDynamicAsset implements AssetListener
{
    public static final String IMAGE_NAME   = "menu_footer_image.png";

    private AssetListener _listener         = null;

    public MenuFooterImage(AndroidInfo androidInfo)
    {
        super(androidInfo.getMenuFooterImageUrl(), androidInfo.getFooterCreationTime());
        // For a files directory of /x/files the stored path is /x/files/menu_footer_image.png.
        super.setDevicePath(VolumeApplication.APPLICATION.getFilesDir().getPath() + "/" + IMAGE_NAME);
        // This must go through super, because the override below stores the outer listener instead
        // of wiring up the base class.
        super.setAssetListener(this);
    }

    @Override
    public void setAssetListener(AssetListener listener)
    {
        _listener = listener;
    }

    @Override
    public void onAssetUpdated(DynamicAssetType type, DynamicAsset updatedAsset)
    {
        if (_listener != null)
        {
            // The incoming type is ignored and this object is reported, so outer listeners always
            // see MENU_FOOTER.
            _listener.onAssetUpdated(DynamicAssetType.MENU_FOOTER, this);
        }
    }

    @Override
    public void onAssetUpdateFailed(DynamicAssetType type, DynamicAsset failedAsset)
    {
        if (_listener != null)
        {
            _listener.onAssetUpdateFailed(DynamicAssetType.MENU_FOOTER, this);
        }
    }
}
