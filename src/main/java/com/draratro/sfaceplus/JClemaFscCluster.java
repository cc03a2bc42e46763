/*
 * Builds a tree of clusters, each with an id, a subject code, a parent link and a child list that
 * is created on the first AddChild. AddChild is the only code that links nodes, and it keeps the
 * parent's and child's links consistent. Dump prints the subtree below a node with tab
 * indentation.
 */
package com.draratro.sfaceplus;

import java.util.ArrayList;

public class JClemaFscCluster {
	private final static String TAG = "JClemaFscCluster";

	private JClemaFscCluster m_parent = null;
	private int m_id;
	private int m_subject = 0;
	private ArrayList<JClemaFscCluster> m_children = null;

	public JClemaFscCluster(int id, int subject) {
		m_id = id;
		m_subject = subject;
	}

	public int GetId() {
		return m_id;
	}
	public int GetSubject() {
		return m_subject;
	}
	public boolean IsLeaf() {
		return (m_children == null);
	}
	public final JClemaFscCluster GetParent() {
		return m_parent;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made by a caller alter the tree.
	 * Returns null for a leaf.
	 */
	public final ArrayList<JClemaFscCluster> GetChildren() {
		return m_children;
	}

	public void Dump() {
		System.out.println("** JClusterFsc tree dump start");
		dump(0);
		System.out.println("** JClusterFsc tree dump end");
	}

	// childをoyaに付け替える
	static void AddChild(JClemaFscCluster oya, JClemaFscCluster child) {
		if (oya.m_children == null) {
			oya.m_children = new ArrayList<JClemaFscCluster>();
		}
		// The child is detached from its old parent first, so a node never sits in two child
		// lists. Re-adding a child to the same parent moves it to the end.
		if (child.m_parent != null) {
			child.m_parent.m_children.remove(child);
		}
		oya.m_children.add(child);
		child.m_parent = oya;
	}

	/**
	 * Example: for node 5 with leaf child 7 at indent 0, this prints "([id = 5]", then a tab and
	 * "[id = 7]", then ")".
	 */
	private void dump(int indent) {
		if (IsLeaf() == false) {
			printIndent(indent);
			System.out.print("(");
			dumpInfo();
			ArrayList<JClemaFscCluster> children = GetChildren();
			for (int iChild = 0; iChild < children.size(); iChild++) {
				children.get(iChild).dump(indent + 1);
			}
			printIndent(indent);
			System.out.println(")");
		} else {
			printIndent(indent);
			dumpInfo();
		}

	}
	private static void printIndent(int indent) {
		for (int i = 0; i < indent; i++) {
			System.out.print("\t");
		}
	}

	private void dumpInfo()
	{
		System.out.println("[id = " + m_id + "] ");
	}
}
