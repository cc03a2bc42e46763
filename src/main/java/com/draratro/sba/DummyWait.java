/*
 * Four int wait values held by Config; the fields are package-private, so only this package sets
 * them.
 */
package com.draratro.sba;

//dummyWaitパラメータ設定	Configのサブ構造体
public class DummyWait
{
	int face;
	int face2;
	int movObj;
	int movObj2;
};
