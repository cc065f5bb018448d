/*
 * Callback for delivering a list of news and a success flag.
 */
package com.selrimex.raynews.activities;

import java.util.List;

public interface ServerListener
{
    public void serverDataArrived(List news, boolean result);
}
