package com.elnoren.booktransfer;

import com.elnoren.document.Book;
import com.elnoren.util.AppCredentials;

import java.io.File;

/**
 * Turns an offer into a Book whose file lies in the store of received books (books/ under the app's base path).
 */
public class BookInfoUtil {

	Book toBook(String ssid, String title, String fileName) {
		File store = new File(AppCredentials.basePath, "books");
		store.mkdirs();
		Book book = new Book();
		book.ssid = ssid;
		book.title = title;
		book.path = new File(store, new File(fileName).getName()).getPath();
		return book;
	}
}
