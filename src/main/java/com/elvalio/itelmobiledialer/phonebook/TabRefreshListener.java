/*
 * Implemented by the phone book fragment held in the container; the details fragment's star calls
 * refreshTab with position 2.
 */
package com.elvalio.itelmobiledialer.phonebook;

/**
 * Asks the phone book to reload one of its pages.
 */
public interface TabRefreshListener {

    void refreshTab(int position);
}
