/*
 * Reports each dynamic asset's download outcome, keyed by asset type.
 */
package com.bellalor.volume.interfaces;

import com.bellalor.volume.enums.DynamicAssetType;

public interface AssetListener {

	/**
	 * AssetManager then stores this asset's creation time as downloaded.
	 */
	public void onAssetUpdated(DynamicAssetType type, DynamicAsset updatedAsset);
	public void onAssetUpdateFailed(DynamicAssetType type, DynamicAsset failedAsset);

}
