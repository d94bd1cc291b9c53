/*
 * Sorts nodes by walking both root paths to the first depth where they part, then comparing their
 * child indexes under the parent they share there.
 */
package xmleditor.tree;

import java.util.Comparator;

import javax.swing.tree.TreeNode;

/** Orders tree nodes as they stand in the document. */
public class FileTreeNodeSorter implements Comparator<FileTreeNode> {

	@Override
	public int compare(FileTreeNode a, FileTreeNode b) {
		TreeNode[] pathA = a.getPath();
		TreeNode[] pathB = b.getPath();
		for (int i = 1; i < Math.min(pathA.length, pathB.length); i++) {
			if (pathA[i] != pathB[i]) {
				TreeNode parent = pathA[i - 1];
				return Integer.compare(parent.getIndex(pathA[i]), parent.getIndex(pathB[i]));
			}
		}
		// One path contains the other, so the ancestor, whose path is shorter, comes first.
		return Integer.compare(pathA.length, pathB.length);
	}
}
