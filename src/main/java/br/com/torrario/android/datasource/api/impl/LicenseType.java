/*
 * Package-private enum listing license kinds in order, from NONE to SPECIAL.
 */
package br.com.torrario.android.datasource.api.impl;

enum LicenseType {
	NONE, 
	SIMPLE,
	CONSUMER,
	SERVER,
	ADMIN, // 4-Admin
	INTERNAL, // 5-Internal
	SPECIAL
}
