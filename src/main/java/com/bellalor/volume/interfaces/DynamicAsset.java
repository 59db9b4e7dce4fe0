package com.bellalor.volume.interfaces;

/**
 * A downloadable asset, such as the menu header image, reported through AssetListener.
 */
public interface DynamicAsset {

}
