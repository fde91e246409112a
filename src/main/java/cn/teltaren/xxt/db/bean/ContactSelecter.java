/*
 * Tracks which contacts of one group are ticked, keeping the full list, a list of ticked ones and
 * an all-selected flag in step. Selecting a contact that is already ticked unticks it. The flag is
 * set when the ticked count reaches the full count and cleared on any untick. The ticked list is
 * only created when the constructor gets a non-empty contact list, so the methods that read or
 * change it first check for null or for an empty contact list.
 */
package cn.teltaren.xxt.db.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于联系人选择模块
 * 
 */
public class ContactSelecter {

    // 联系人所在的分组信息
    private ContactGroup group;
    // 所有联系人列表
    private List<Contact> contacts;
    // 被选中的联系人列表
    private List<Contact> selectedContacts;
    // 是否全选
    private boolean isSelectAll;
    
    /**
     * The contacts list must be non-null, since its size is read at once; with an empty list
     * selectedContacts stays null and getSelectedContacts returns null.
     */
    public ContactSelecter(ContactGroup group, List<Contact> contacts) {
        this.group = group;
        this.contacts = contacts;       
        if (contacts.size() != 0) {
        	selectedContacts = new ArrayList<Contact>();
        }      
        isSelectAll = false;
    }

    public ContactGroup getGroup() {
        return group;
    }

    public void setGroup(ContactGroup group) {
        this.group = group;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }
    
    public List<Contact> getSelectedContacts() {
    	return selectedContacts;
    }

    public void setSelectedContacts(List<Contact> contacts) {
    	selectedContacts = contacts;
    }
    
    /**
     * Returns 0 when the ticked list was never created.
     */
    public int getSelectedCount() {
    	int size = 0;
    	if (selectedContacts != null) {
    		size = selectedContacts.size();
    	}
        
        return size;
    }
    
    public boolean isSelectedAll() {
        return isSelectAll;
    }
    
    /**
     * 判断某个联系人是否已经被选中
     * @param contact
     * @return
     */
    public boolean isSelected(Contact contact) {
    	boolean ret = false;
    	if (selectedContacts != null) {
    		// indexOf compares with equals, which Contact inherits from Object, so only the same
    		// instance counts as selected.
    		int p = selectedContacts.indexOf(contact);
    		if (p >= 0) {
    			ret = true;
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * 取消所有勾选
     */
    public void cleanAllSelected() {
    	// Keeps the list object and only empties it, so a caller holding the list from
    	// getSelectedContacts sees it empty too.
    	if (selectedContacts != null && selectedContacts.size() != 0) {
    		selectedContacts.clear();
    	}
    	
    	// 全选标志
    	isSelectAll = false;
    }
    
    /**
     * 全选
     */
    public void selectedAll() {
    	// 先清空之前的数据
    	cleanAllSelected();
    	
    	// With no ticked list, because the contacts were empty at construction, nothing is added
    	// and the flag stays false.
    	if (selectedContacts != null) {
    		addAllContact(contacts);
    		
    		// 全选标志
    		isSelectAll = true;
    	}
    }

	private void addAllContact(final List<Contact> contacts) {
		for (Contact contact : contacts) {
			// Only contacts whose isCustomer is 1 are added. With three contacts of which two are
			// customers, the ticked list holds two, and the flag is still set afterwards.
			if (contact.getIsCustomer() == 1) {
				selectedContacts.add(contact);
			}
		}
	}
    
    /**
     * 选择某一项
     * @param index
     * @return
     */
    public boolean selectedItem(int index) {
    	boolean ret = false;
    	
    	if (contacts.size() == 0) {
    		ret = false;
    	} else {
    		ret = true;
    		// get throws IndexOutOfBoundsException for an index outside the list.
    		Contact contact = contacts.get(index);
    		int p = selectedContacts.indexOf(contact);
    		if (p < 0) {
    			selectedContacts.add(contact);
    			
    			// 判断下是否已经是全选状态了
    			if (selectedContacts.size() == contacts.size()) {
    				isSelectAll = true;
    			}
    		} else {
    			// 取消已有的勾选
    			this.removeSelectedItem(index);
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * 选择某一项
     * @param contact
     * @return
     */
    public boolean selectedItem(Contact contact) {
    	boolean ret = false;
    	
    	if (contacts.size() == 0) {
    		ret = false;
    	} else {
    		// Only contacts in the full list can be ticked; for any other contact nothing changes
    		// and false is returned.
    		int p = contacts.indexOf(contact);
    		if (p >= 0) {
    			p = selectedContacts.indexOf(contact);
        		if (p < 0) {
        			selectedContacts.add(contact);
        			
        			// 判断下是否已经是全选状态了
        			if (selectedContacts.size() == contacts.size()) {
        				isSelectAll = true;
        			}
        		} else {
        			// 取消已有的勾选
        			this.removeSelectedItem(contact);
        		}
        		
        		ret = true;
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * 取消勾选某一项
     * @param index
     */
    public void removeSelectedItem(int index) {
    	if (contacts.size() != 0) {
    		Contact contact = contacts.get(index);
    		
    		int p = selectedContacts.indexOf(contact);
    		if (p >= 0) {
    			// 判断一下，如果之前是全选状态，则改变
    			if (isSelectAll) {
    				isSelectAll = false;
    			}
    			
    			// Removes by the position found by indexOf, so exactly that entry leaves the
    			// ticked list.
    			selectedContacts.remove(p);
    		}
    	}
    }
    
    /**
     * 取消勾选某一项
     * @param contact
     */
    public void removeSelectedItem(Contact contact) {
    	if (contacts.size() != 0) {
    		int p = selectedContacts.indexOf(contact);
    		if (p >= 0) {
    			// 判断一下，如果之前是全选状态，则改变
    			if (isSelectAll) {
    				isSelectAll = false;
    			}
    			
    			selectedContacts.remove(p);
    		}
    	}
    }
}
