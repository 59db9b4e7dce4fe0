package com.bellalor.volume.enums;

public enum AccountType
{
    /**
     * getType indexes AccountsManager's connector array and equals the ordinal, which
     * AccountType.values()[n] also relies on. Keep the numbers 0, 1, 2... in declaration order.
     */
    FACEBOOK(0), TWITTER(1), RDIO(2), EMAIL(3), PHONE(4);

    private int _type;

    private AccountType(int type)
    {
        _type = type;
    }

    public int getType()
    {
        return _type;
    }
}
