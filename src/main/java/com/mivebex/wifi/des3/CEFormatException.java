/*
 * An IOException that only carries a message passed to its superclass.
 */
package com.mivebex.wifi.des3;

import java.io.IOException;

public class CEFormatException extends IOException
{
    public CEFormatException(String s)
    {
        super(s);
    }

}
