/*
 * Generic queue contract on top of Collection: insert an element, or remove or inspect the head.
 */
package cn.teltaren.xxt.net.core;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {
 
    boolean offer(E e);

 
    E remove();
  
    E poll();
 
    E element();

 
    E peek();
    
    boolean add(E e);
}
