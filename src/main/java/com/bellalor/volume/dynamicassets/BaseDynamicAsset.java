package com.bellalor.volume.dynamicassets;

import com.bellalor.volume.interfaces.AssetListener;
import com.bellalor.volume.interfaces.DynamicAsset;
import com.bellalor.wil.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A file downloaded from a url to a path on the device. The creation time versions the file: a
 * newer one means the file must be fetched again. The subclass knows its DynamicAssetType, so the
 * type reported to the listener here is null.
 */
public class BaseDynamicAsset implements DynamicAsset
{
    private String _url;
    private long _creationTime;
    private String _devicePath;
    private AssetListener _assetListener;

    public BaseDynamicAsset(String url, long creationTime)
    {
        _url = url;
        _creationTime = creationTime;
    }

    public void setAssetListener(AssetListener listener)
    {
        _assetListener = listener;
    }

    public void setDevicePath(String devicePath)
    {
        _devicePath = devicePath;
    }

    public String getUrl()
    {
        return _url;
    }

    public long getCreationTime()
    {
        return _creationTime;
    }

    /**
     * Downloads the file on the calling thread, so it must not be the UI thread. The file is
     * written beside the old one and then swapped in, so a failed download keeps the old file.
     */
    public void update()
    {
        File temp = new File(_devicePath + ".tmp");
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
            InputStream in = connection.getInputStream();
            byte[] bytes;
            try
            {
                bytes = Utilities.readBytes(in);
            }
            finally
            {
                in.close();
                connection.disconnect();
            }
            FileOutputStream out = new FileOutputStream(temp);
            try
            {
                out.write(bytes);
            }
            finally
            {
                out.close();
            }
            if (!temp.renameTo(new File(_devicePath)))
            {
                throw new IOException("cannot move " + temp + " to " + _devicePath);
            }
        }
        catch (Exception e)
        {
            temp.delete();
            if (_assetListener != null)
            {
                _assetListener.onAssetUpdateFailed(null, this);
            }
            return;
        }
        if (_assetListener != null)
        {
            _assetListener.onAssetUpdated(null, this);
        }
    }
}
