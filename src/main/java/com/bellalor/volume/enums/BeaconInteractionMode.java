package com.bellalor.volume.enums;

public enum BeaconInteractionMode
{
    /**
     * getMode is the server's interaction_mode text, matched ignoring case.
     */
    NORMAL("normal"), PROXIMITY("proximity"), ROAMING("roaming");

    private String _mode;

    private BeaconInteractionMode(String mode)
    {
        _mode = mode;
    }

    public String getMode()
    {
        return _mode;
    }
}
