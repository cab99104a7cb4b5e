package com.galmevel.android;

import android.content.Context;

public class R {
	static Context m_context;
	
	public static void setContext(Context context) {
		m_context = context;
	}
	
	public static int layout(String ident) {
		return m_context.getResources().getIdentifier(ident, "layout", m_context.getPackageName());
	}

	public static int id(String ident) {
		return m_context.getResources().getIdentifier(ident, "id", m_context.getPackageName());
	}
	
	public static int string(String ident) {
		return m_context.getResources().getIdentifier(ident, "string", m_context.getPackageName());
	}
}
