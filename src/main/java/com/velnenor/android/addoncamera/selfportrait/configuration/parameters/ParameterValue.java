/*
 * Contract shared by setting enums: each value applies itself to a ParameterManager, reports the
 * key it belongs to, and supplies icon and text resource ids for display.
 */
package com.velnenor.android.addoncamera.selfportrait.configuration.parameters;

import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;

public interface ParameterValue {

    public void apply(ParameterManager parameterManager);

    public ParameterKey getParameterKey();

    public int getIconId();

    public int getTextId();

    public String getValue();

    public String getParameterName();

    public int getParameterKeyTextId();

    public ParameterValue getRecommendedValue(ParameterValue[] options, ParameterValue lastValue);
}
