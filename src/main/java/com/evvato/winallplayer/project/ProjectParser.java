/*
 * Reads a project XML file into pages keyed by id and answers queries about them. load records
 * Version and passes the first ProjectDsp element to parsePages, which builds each Page through
 * parsePage, parsePageItem and the recursive parseParams and parseNode. When a packerUrl is given,
 * FilePath and background paths are prefixed with it. Every query reads the shared pages array, so
 * it sees whatever load stored before any failure.
 */
package com.evvato.winallplayer.project;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.m.g.player.XmlNode;
import com.evvato.winallplayer.download.PathUtil;
import com.evvato.winallplayer.resources.loader.XmlLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectParser implements ProjectSource {

	/**
	 * Keyed by absolute page id; SparseArray keeps its keys ascending, so loops visit pages in id
	 * order, and a later page with the same id replaces an earlier one.
	 */
	@SuppressLint("UseSparseArrays")
	private SparseArray<Page> pages = new SparseArray<Page>();

	/**
	 * Raw text of the Version element; getVersion later overwrites it with the shortened form.
	 */
	private String version;
	private String rootName;

	/**
	 * Copies an element's name and attributes into an XmlNode and recurses into every child except
	 * text nodes. A non-empty FilePath gets slashes and, when a packerUrl is given, a prefix:
	 * packerUrl "/data/p" with "img\a.png" gives "/data/p/img/a.png".
	 */
	private XmlNode parseNode(Node node, String packerUrl) {

		XmlNode res = new XmlNode();
		res.setName(node.getNodeName());
		NamedNodeMap attributes = node.getAttributes();
		Map<String, String> map = new HashMap<String, String>();

		for (int i = 0; i < attributes.getLength(); i++) {
			Node attrNode = attributes.item(i);
			String name = attrNode.getNodeName();
			String value = attrNode.getNodeValue();
			if (name.equals("FilePath") && !value.isEmpty()) {

				if (packerUrl != null) {
					value = packerUrl + File.separator
							+ PathUtil.normalizeSeparators(value);
				} else {
					value = PathUtil.normalizeSeparators(value);
				}
			}
			map.put(name, value);
		}

		res.setAttributes(map);

		NodeList child = node.getChildNodes();
		for (int i = 0; i < child.getLength(); i++) {
			Node childNode = child.item(i);
			if (childNode.getNodeName().equals("#text")) {
				continue;
			}
			XmlNode childRes = parseNode(childNode, packerUrl);
			res.addChild(childRes);
		}
		// Text content is kept only when the element has exactly one child node, typically its
		// text.
		if (child.getLength() == 1) {
			res.setText(node.getTextContent());
		}

		return res;
	}

	/**
	 * Builds a root named rootName whose children are the parsed element children of a Param node;
	 * the Param element's own attributes are not kept.
	 */
	private XmlNode parseParams(Node node, String packerUrl) {

		XmlNode res = new XmlNode();
		res.setName(rootName);

		NodeList child = node.getChildNodes();
		for (int i = 0; i < child.getLength(); i++) {
			Node childNode = child.item(i);
			if (childNode.getNodeName().equals("#text")) {
				continue;
			}
			XmlNode childRes = parseNode(childNode, packerUrl);
			res.addChild(childRes);
		}

		return res;
	}

	/**
	 * Id and ParentId are stored as absolute values, so "-3" becomes 3; a non-numeric value throws
	 * NumberFormatException, which load catches.
	 */
	private Page parsePage(Node node, String packerUrl) {
		Page res = new Page();
		List<PageItem> items = new ArrayList<PageItem>();
		NamedNodeMap attributes = node.getAttributes();
		Node name = attributes.getNamedItem("Name");
		res.setName(name.getNodeValue());
		Node idNode = attributes.getNamedItem("Id");
		res.setId(Math.abs(Integer.valueOf(idNode.getNodeValue())));
		Node animationTypeNode = attributes.getNamedItem("AnimationType");

		res.setAnimationType(Integer.valueOf(animationTypeNode.getNodeValue()));

		Node widthNode = attributes.getNamedItem("Width");

		res.setWidth(Integer.valueOf(widthNode.getNodeValue()));

		Node heightNode = attributes.getNamedItem("Height");

		res.setHeight(Integer.valueOf(heightNode.getNodeValue()));
		Node leftNode = attributes.getNamedItem("Left");

		res.setLeft(Integer.valueOf(leftNode.getNodeValue()));

		Node topNode = attributes.getNamedItem("Top");

		res.setBottom(Integer.valueOf(topNode.getNodeValue()));

		Node parentNode = attributes.getNamedItem("ParentId");
		res.setParentId(Math.abs(Integer.valueOf(parentNode.getNodeValue())));

		Node bgNode = attributes.getNamedItem("BgImageSrc");

		// The path is normalized first and prefixed only when non-empty, so an empty BgImageSrc
		// stays empty and getResourcePaths skips it.
		String value = PathUtil.normalizeSeparators(bgNode.getNodeValue());

		if (!value.isEmpty() && packerUrl != null) {
			value = packerUrl + File.separator + value;
		}

		res.setBgImage(value);

		NodeList child = node.getChildNodes();
		for (int i = 0; i < child.getLength(); i++) {
			Node childNode = child.item(i);
			if (childNode.getNodeName().equals("CommonPageItem")) {
				PageItem item = parsePageItem(childNode, packerUrl);
				items.add(item);
			}
		}
		res.setItems(items);

		return res;
	}

	/**
	 * Geometry attributes are parsed as floats and truncated toward zero, so "120.7" gives 120 and
	 * "-0.5" gives 0.
	 */
	private PageItem parsePageItem(Node node, String packerUrl) {
		PageItem res = new PageItem();
		NamedNodeMap attributes = node.getAttributes();
		Node alphaNode = attributes.getNamedItem("Alpha");

		if (alphaNode != null) {
			res.setAlpha(Float.valueOf(alphaNode.getNodeValue()));
		}

		Node widthNode = attributes.getNamedItem("Width");
		String value = widthNode.getNodeValue();
		if (value != null) {
			res.setWidth(Float.valueOf(value).intValue());
		}
		Node heightNode = attributes.getNamedItem("Height");
		value = heightNode.getNodeValue();
		if (value != null) {
			res.setHeight(Float.valueOf(value).intValue());
		}
		Node leftNode = attributes.getNamedItem("Left");
		value = leftNode.getNodeValue();
		if (value != null) {
			res.setLeft(Float.valueOf(value).intValue());
		}

		Node topNode = attributes.getNamedItem("Top");
		value = topNode.getNodeValue();
		if (value != null) {
			res.setTop(Float.valueOf(value).intValue());
		}

		Node pluginTypeNode = attributes.getNamedItem("PluginType");
		res.setPluginType(pluginTypeNode.getNodeValue());

		NodeList child = node.getChildNodes();
		for (int i = 0; i < child.getLength(); i++) {
			Node childNode = child.item(i);
			// When there are several Param children, the last one parsed becomes the item's
			// params.
			if (childNode.getNodeName().equals("Param")) {
				XmlNode params = parseParams(childNode, packerUrl);
				res.setParams(params);
			}
		}

		return res;
	}

	private void parsePages(Node node, String packerUrl) {

		NamedNodeMap attributes = node.getAttributes();
		Node id = attributes.getNamedItem("Project.Id");

		// parsed but not stored; a malformed id aborts loading
		int projectId = Integer.valueOf(id.getNodeValue());

		NodeList child = node.getChildNodes();
		for (int i = 0; i < child.getLength(); i++) {
			Node childNode = child.item(i);
			if (childNode.getNodeName().equals("Page")) {
				Page page = parsePage(childNode, packerUrl);
				pages.put(page.getId(), page);
			}
		}

	}

	/**
	 * Takes the smallest page id and passes it to setOpacity and setTop on every page; with no
	 * pages it does nothing.
	 */
	private void applyFirstPageId() {
		List<Integer> sortedPageIds = getSortedPageIds();
		if (sortedPageIds.size() > 0) {
			int firstId = sortedPageIds.get(0);
			for (int i = 0; i < pages.size(); i++) {
				int key = pages.keyAt(i);
				Page p = pages.get(key);
				p.setOpacity(firstId);
				p.setTop(firstId);
			}
		}
	}

	@Override
	public Page getPage(int pageId) {
		return pages.get(pageId);
	}

	/**
	 * Collects distinct non-empty paths in first-seen order. For each page in id order it takes
	 * the background image, then the FilePath of each direct child of every item's Param tree;
	 * deeper elements are not searched.
	 */
	@Override
	public List<String> getResourcePaths() {
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < pages.size(); i++) {
			int key = pages.keyAt(i);
			Page p = pages.get(key);
			String bgImage = p.getBgImage();
			if (!bgImage.isEmpty() && !res.contains(bgImage)) {
				res.add(bgImage);
			}

			Iterator<PageItem> items = p.getItems().iterator();
			while (items.hasNext()) {
				XmlNode params = items.next().getParams();
				List<XmlNode> childs = params.getChildren();
				for (XmlNode child : childs) {
					Map<String, String> attributes = child.getAttributes();
					if (attributes != null
							&& attributes.get("FilePath") != null) {
						String path = PathUtil.normalizeSeparators(attributes
								.get("FilePath"));
						if (!path.isEmpty() && !res.contains(path)) {
							res.add(path);
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * Reading stops at the first ProjectDsp element, so a Version placed after it is never read.
	 * Any exception is only printed, and the pages stored before it remain.
	 */
	@Override
	public void load(String path, String packerUrl) {
		try {
			InputStream inputStream = new FileInputStream(path);
			Document doc = XmlLoader.parseXml(inputStream);

			Element root = doc.getDocumentElement();

			NodeList child = root.getChildNodes();

			for (int i = 0; i < child.getLength(); i++) {

				Node childNode = child.item(i);

				String nodeName = childNode.getNodeName();

				if (nodeName.equals("Version")) {
					version = childNode.getTextContent();
				} else if (nodeName.equals("ProjectDsp")) {
					parsePages(childNode, packerUrl);
					break;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when parsing failed, over whatever pages were stored.
		if (packerUrl != null) {
			applyFirstPageId();
		}
	}

	@Override
	public List<Integer> getSortedPageIds() {
		List<Integer> tmp = new ArrayList<Integer>();
		for (int i = 0; i < pages.size(); i++) {
			int key = pages.keyAt(i);
			tmp.add(pages.get(key).getId());
		}
		Collections.sort(tmp);
		return tmp;
	}

	/**
	 * Gathers distinct project ids, in first-seen order, from LinkItem children whose LinkType is
	 * 5. Items without params are skipped, and a non-numeric LinkType or ProjectId throws
	 * NumberFormatException to the caller.
	 */
	@Override
	public List<Integer> getLinkedProjectIds() {
		List<Integer> res = new ArrayList<Integer>();
		for (int j = 0; j < pages.size(); j++) {
			int key = pages.keyAt(j);
			Page p = pages.get(key);
			Iterator<PageItem> items = p.getItems().iterator();
			while (items.hasNext()) {
				XmlNode params = items.next().getParams();
				if (params == null) {
					continue;
				}
				List<XmlNode> childs = params.getChildren();
				for (XmlNode child : childs) {
					if ("LinkItem".equals(child.getName())) {
						Map<String, String> attributes = child.getAttributes();
						if (attributes != null) {
							String linkType = attributes.get("LinkType");
							if (linkType != null && !linkType.isEmpty()) {

								int type = Integer.valueOf(linkType);
								// link type 5 points to another project
								if (type == 5) {
									String projectId = attributes
											.get("ProjectId");
									if (!projectId.isEmpty()) {
										Integer pId = Integer.valueOf(projectId);
										if (!res.contains(pId)) {
											res.add(pId);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return res;
	}

	/**
	 * Keeps the first three characters, so "2.10.5" becomes "2.1", and falls back to "1.1" when no
	 * Version was read. The field is overwritten, and later calls return the same value.
	 */
	@Override
	public String getVersion() {
		version = (version != null && !version.isEmpty()) ? version.substring(
				0, 3) : "1.1";
		return version;
	}

	@Override
	public int getPageCount() {
		return pages.size();
	}

}
