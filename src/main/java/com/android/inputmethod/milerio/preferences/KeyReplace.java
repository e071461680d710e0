/*
 * Pairs a key string with a ReplacementType and converts it to and from a JSON object with the
 * fields key and replacementType. The display labels live only in memory and are not part of the
 * JSON.
 */
package com.android.inputmethod.milerio.preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyReplace
{
	private String m_sKey;
	private ReplacementType m_replacementType;
	private String[] m_asReplacementTypeLabels; // names for enumeration
												// "ReplacementType"
	
	public KeyReplace(String sKey, ReplacementType replacementType)
	{
		setKey(sKey);
		setReplacementType(replacementType);
		// Two labels: index 0 is shown for AddToContextMenu and index 1 for Replace.
		setReplacementTypeLabels(new String[] { "", "" });
	}
	
	KeyReplace(JSONObject jo)
	{
		setReplacementTypeLabels(new String[] { "", "" });
		
		try {
			setKey(jo.getString("key"));
			// valueOf needs the exact constant name, which is what getJSONObject writes.
			setReplacementType(ReplacementType.valueOf(jo.getString("replacementType")));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// json representation
	JSONObject getJSONObject()
	{
		JSONObject jo = new JSONObject();
		try {
			jo.put("key", getKey());
			jo.put("replacementType", getReplacementType().toString());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public String getKey()
	{
		return m_sKey;
	}
	
	public ReplacementType getReplacementType()
	{
		return m_replacementType;
	}

	public String[] getReplacementTypeLabels()
	{
		return m_asReplacementTypeLabels;
	}

	public void setKey(String sKey)
	{
		m_sKey = sKey;
	}

	public void setReplacementType(ReplacementType replacementType)
	{
		m_replacementType = replacementType;
	}

	public void setReplacementTypeLabels(String[] asReplacementTypeLabels)
	{
		m_asReplacementTypeLabels = asReplacementTypeLabels;
	}
	
	@Override
	public String toString() {
		// With key F1, type Replace and labels "" and "Del", this gives F1 - Del.
		return getKey() + " - " + 
				(m_replacementType == ReplacementType.AddToContextMenu ?
				m_asReplacementTypeLabels[0] : m_asReplacementTypeLabels[1]); 
	}
}
