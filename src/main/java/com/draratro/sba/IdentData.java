/*
 * Identification outcome for one face: the matched user ID, an unknown-user flag and a similarity
 * score.
 */
package com.draratro.sba;

//ユーザ識別パラメータ設定
public class IdentData
{
	public int userID;			//!< ユーザID 
	public boolean isUnknownUser;		//!< 未知のユーザかどうか
	public float similarityScore;
};
