/*
 * An IOException with no message or state of its own, used as a marker type.
 */
package com.mivebex.wifi.des3;

import java.io.IOException;

public class CEStreamExhausted extends IOException
{

}
