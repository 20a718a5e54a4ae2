/*
 * A value with its display text, the item type of the app's spinners. toString gives the text,
 * so an ArrayAdapter over these items shows it.
 */
package com.privitia.smartscheduler.models;

public class SimpleItemModel<T> {

    public T Value;
    public String Text;

    public SimpleItemModel(T value, String text) {
        this.Value = value;
        this.Text = text;
    }

    @Override
    public String toString() {
        return Text;
    }
}
