/*
 * Holds a tree of named groups, each with its own Properties and an ordered list of child groups.
 * addChild appends children, getChild reads them by position, and clear empties the whole subtree.
 * toString renders the tree recursively through format, with indentation growing by depth.
 */
package com.milerio.android.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * It is the Data structure that holds a named group of Properties and its sub-groups
 */
public class PropertyGroup {
	/** Name of the Group */
	private String name = null;
	/** Specific properties allocated in the group */
	private Properties properties = null;
	/** Sub-groups contained in this group */
	private List children = null;

	/**
	 * Default constructor for all group instances
	 */
	public PropertyGroup() {
		properties = new Properties();
		// Children keep insertion order, which both format and getChild rely on.
		children = new ArrayList();
	}

	/**
	 * Clears the properties of the group
	 */
	public void clear() {
		properties.clear();

		// Children are cleared recursively before the list is emptied, so any other reference held
		// to a child also sees it emptied.
		for ( Iterator it = children.iterator(); it.hasNext(); ) {
			PropertyGroup child = (PropertyGroup) it.next();
			child.clear();
		}
		children.clear();
	}

	/**
	 * Number of group elements
	 * @return Number of elements
	 */
	public final int childCount(){
		return children.size();
	}

	/**
	 * Name of the group getter
	 * @return Name of the group
	 */
	public String getName() {
		return name;
	}

	/**
	 * Properties allocated in the group
	 * @return Properties allocated in the group
	 */
	public Properties getProperties() {
		return properties;
	}


	/**
	 * Checks if the group has no children and no properties allocated
	 * @return True if no children and no properties, False if there are elements
	 */
	public boolean isEmpty() {
		// A group whose children are all empty still counts as non-empty, since only the child
		// count is checked.
		return (childCount() == 0) && properties.isEmpty();
	}

	/**
	 * Formatted overloaded toString implementation to get the group into human
	 * 
	 * @return The string to be displayed of the group and its children (and children of children, if equally sub-grouped)
	 */
	public String toString(){
		return format( this, 0 );
	}

	/**
	 * Adds a new group  to be stored in a given order
	 * 
	 * @param sChild Group to add to the final structure. It cannot be null
	 */
	public void addChild( PropertyGroup sChild ){
		// A null child is accepted here but would make clear and format fail when they reach it.
		children.add( sChild );
	}

	/**
	 * Returns names and properties of groups and sub-groups
	 * 
	 * @param group The specific group to pretty-print the data
	 * @param depth Indenting depth for the group (starting from 0)
	 * 
	 * @return The string description of the group
	 */
	private String format(PropertyGroup group, int depth) 
	{
		// Indentation is two spaces per depth level, so depth 2 prefixes each line with four
		// spaces.
		StringBuilder result = new StringBuilder();
		StringBuilder indent = new StringBuilder();

		/*
		 * Prepare indentation
		 */
		for ( int i = 0; i < depth; ++i )
			indent.append( "  " );

		/* 
		 * Add group information
		 */
		String sName = group.name;
		// Unnamed groups, including one whose name was never set, print as MAIN.
		if( (sName == null) || (sName.length() == 0) )
			sName = "MAIN";

		result.append( indent );
		result.append( "----------------------------------------------\n" );
		result.append( indent );
		result.append( "GROUP " );
		result.append( sName );
		result.append( "\n" );
		result.append( indent );
		result.append( "----------------------------------------------\n" );   

		/*
		 * Add properties for this group
		 */
		Properties props = group.properties;

		// Keys are sorted, so the output order does not depend on the hash order of Properties.
		// The array conversion requires every key to be a String.
		String[] keys = props.keySet().toArray(new String[0]);
		Arrays.sort( keys );

		for ( String key : keys ) {
			// Add key & value 
			String line = new StringBuilder().append( "  " )
					.append( key ).append(" = '").append( props.get(key) ).append("';")
					.append("\n")
					.toString();

			// Append line with indentation
			result.append( indent );
			// A property line gets the group indent plus two more spaces, so at depth 1 a pair
			// reads as four spaces, then key = 'value';
			result.append( line );
		}

		/*  
		 * Format all sub-groups
		 */
		for ( int i = 0; i < group.childCount(); ++i ) {
			// The recursion adds one depth level, and the child's own delimiter lines wrap its
			// block inside this group's block.
			PropertyGroup child = group.getChild( i );

			// Add child + indented format of child children if any
			result.append( this.format( child, (depth + 1) ) );
		}

		// Closing delimiter
		result.append(indent);
		result.append( "----------------------------------------------\n" );

		return result.toString();
	}

	/** 
	 * Child accessor. If the index it out of range the returned value will be {@code null} 
	 * 
	 * @param index Index of the child required
	 * @return The group at the index parameter of the children list of this one
	 * */
	public PropertyGroup getChild( int index ) {
		// Negative or too-large indexes return null instead of throwing.
		return ((index >= 0) && (index < childCount()))
				? (PropertyGroup) children.get( index )
						: null;
	}

	/** 
	 * Name accessor of the group
	 * @param name String the new name to be set
	 * */
	public void setName( String name ) {
		this.name = name;
	}
}
