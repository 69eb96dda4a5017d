/*
 * Appends value and then end to the caller's builder and returns the full text; the builder keeps
 * the appended text afterwards. The class cannot be instantiated.
 */
package com.calrovia.ble.bean;

/**
 * Ends a bean's toString(): appends the last value and the closing text, and returns the result.
 */
final class ToStringBuilderSimple
{
    private ToStringBuilderSimple()
    {
    }

    static String appendAndBuild(StringBuilder sb, int value, String end)
    {
        return sb.append(value).append(end).toString();
    }
}
