/*
 * Implements a doubly linked list that can also attach other lists of the same kind as reference
 * lists. The deep operations (sizeDeep, get, remove, the find...Deep methods, iterator, toArray)
 * treat the list's own nodes, followed by each attached list's deep contents in order, as one
 * index range. All instances draw nodes from one static free pool guarded by a lock on
 * freeNodeSerializer, and removed or cleared nodes go back to it. Each list keeps a cursor node
 * and two midpoints so that lookups walk from the nearest known node. Deep lookups cache the last
 * node found, and that cache holds only while the static changeCount stays unchanged.
 */
package d.android.base.classes_collection;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

@SuppressWarnings("unchecked")
public class DLinkedList<T> implements Iterable<T>,java.util.List<T> {
	public  String STRING_SEPARATOR = ",";
	
	/**
	 * Serves only as the monitor for the node pool; its value is never read.
	 */
	protected static Object freeNodeSerializer = new Integer(-95488232);
	/**
	 * Head of the pool of free nodes, chained through nextNode; it is static, so every list shares
	 * it.
	 */
	protected static Object freeNode = null;
	protected static class DNode {
		DNode prevNode = null;
		DNode nextNode = null;
		Object element;
		DNode(Object element){
			this.element = element;
		}
	}
	/**
	 * Pops a node from the pool inside the lock and resets it outside the lock, because once it is
	 * unlinked only this caller holds it; with an empty pool a new node is allocated.
	 */
	protected static DNode newNode(Object element){
		DNode result = null;
		boolean hasFreeNode;
		synchronized (freeNodeSerializer) {
			if (freeNode == null){
				hasFreeNode = false;
			}else{
				hasFreeNode = true;
				result = (DNode)freeNode;
				freeNode = result.nextNode;
			}
		}
		if (hasFreeNode){
			// A pooled node still carries its pool link and its old prevNode, so both are cleared
			// before reuse.
			result.nextNode = null;
			result.prevNode = null;
			result.element = element;
		}else{
			result = new DNode(element);
		}
		return result;	
	}
	/**
	 * Pushes the node onto the pool and drops its element so the pool does not keep the value
	 * reachable; prevNode is left as is and reset by newNode.
	 */
	protected static void freeNode(DNode node){
		synchronized(freeNodeSerializer){
			node.nextNode = (DNode)freeNode;
			node.element = null;
			freeNode = node;
		}		
	}
	/**
	 * Dropping the head lets the pooled nodes be garbage collected; nodes still in lists are not
	 * affected.
	 */
	public static void disposeNodePool(){
		synchronized(freeNodeSerializer){
			freeNode = null;
		}
	}
	/**
	 * The cursor fields: getNode moves currentNode and currentIndex to each node it returns, and
	 * later lookups start from there.
	 */
	protected DNode firstNode = null;
	protected DNode currentNode = null;
	protected int currentIndex = -1;
	protected DNode lastNode = null;
	/**
	 * Equals size() minus one, so it is -1 while the list has no own nodes.
	 */
	protected int lastIndex = -1;
	/**
	 * sizeDiv1 is half the cursor index, and sizeDiv2 lies halfway between the cursor and the last
	 * index; see setCurrent for the numbers.
	 */
	protected int sizeDiv1 = 0;
	protected int sizeDiv2 = 0;
	/**
	 * One iterator per list: each iterator() call resets and returns this same object, so a new
	 * iteration restarts any iteration already running over this list.
	 */
	protected NodeIterator nodeIterator = new NodeIterator();
	/**
	 * The attached lists in order; deep indexes count their contents after this list's own nodes.
	 */
	protected LinkedList<DLinkedList<T>> referenceLists = null;
	/**
	 * Returns true if the element may be added.
	 * Override this method to filter the items that are added.
	 * @param element the item to be added to the list
	 * @return true if element may be added, otherwise false
	 */
	protected boolean onAdd(T element){
		return true;
	}
	/**
	 * Answers false when the candidate is this list or is already attached here, or when any list
	 * attached directly to the candidate is this list or one attached here. Only one level of the
	 * candidate is checked. equals is not overridden, so these comparisons are by identity.
	 */
	public boolean allowAddReferenceList(DLinkedList<T> addReferenceList){
		boolean result = referenceExists(addReferenceList);
		if (!result) {
			for (DLinkedList<T> l:addReferenceList.referenceLists){
				if (referenceExists(l)){
					result = true;
					break;
				}
			}
		}
		return !result;
	}
	public boolean addReferenceList(DLinkedList<T> addReferenceList){
		return addReferenceList(addReferenceList,true);
	}
	/**
	 * Throws a RuntimeException if allowAddReferenceList refuses the list. With checkAllChilds,
	 * every element of the candidate in deep order must pass onAdd, otherwise the method returns
	 * false and attaches nothing. The changeCount step drops the cached deep lookups of every
	 * list.
	 */
	public boolean addReferenceList(DLinkedList<T> addReferenceList, boolean checkAllChilds){
		if (!allowAddReferenceList(addReferenceList)){
			throw new RuntimeException("Reference already exists in list");
		}
		if (checkAllChilds){
			for(T t:addReferenceList){
				if (!onAdd(t)){
					return false;
				}
			}
		}	
		referenceLists.add(addReferenceList);
		changeCount++;
		return true;
	}
	/**
	 * Looks only at this list and the lists attached directly to it, not at their own attachments.
	 */
	public boolean referenceExists(DLinkedList<T> newList){
		if (equals(newList)) return true;
		for(DLinkedList<T> list : referenceLists){
			if (list.equals(newList)) return true;
		}
		return false;
	}
	/**
	 * changeCount increases even when the list was not attached.
	 */
	public void removeReferenceList(DLinkedList<T> list){
		referenceLists.remove(list);
		changeCount++;
	}
	public LinkedList<DLinkedList<T>> getReferenceLists(){
		return referenceLists;
	}
	/**
	 * Example: with lastIndex 9 and foundIndex 4, sizeDiv1 is 2 and sizeDiv2 is (9-4)/2+4 = 6.
	 * getNode then walks from the first node for index 2 or less, back from the cursor for 3 or 4,
	 * forward from the cursor for 5 or 6, and back from the last node above that.
	 */
	protected void setCurrent(DNode foundNode, int foundIndex){
		currentNode = foundNode;
		currentIndex = foundIndex;
		sizeDiv1  = foundIndex/2;
		sizeDiv2 = lastIndex - foundIndex;
		sizeDiv2 = (sizeDiv2 / 2) + foundIndex;
	}
	/**
	 * No node follows the cursor here, so sizeDiv2 is simply the cursor index.
	 */
	protected void setCurrentNodeToLast(){
		currentIndex = lastIndex;
		sizeDiv1  = currentIndex/2;		
		sizeDiv2 = currentIndex;
		currentNode = lastNode;
	}
	protected void setCurrentNodeToFirst(){
		currentIndex = 0;
		sizeDiv1  = currentIndex/2;		
		sizeDiv2 = lastIndex - currentIndex;
		sizeDiv2 = (sizeDiv2 / 2) + currentIndex;
		currentNode = firstNode;
	}
	public DLinkedList(){
		referenceLists = new LinkedList<DLinkedList<T>>();
	}
	/**
	 * Adds this list's own count to each attached list's recursive deep size.
	 */
	public int sizeDeep(){
		int result = lastIndex + 1;
		if (referenceLists != null){
			for (DLinkedList<T> list : referenceLists){
				result += list.sizeDeep();
			}			
		}
		return result;
	}
	@Override	
	public int size(){
		// Counts own nodes only; contents of attached lists are excluded, unlike sizeDeep.
		return lastIndex + 1 ;
	}
	@Override	
	public boolean add(T element){
		if (!onAdd(element)) return false;
		changeCount++;
		DNode newNode = newNode(element);
		if (firstNode == null){
			firstNode = newNode;			 
		}else{
			// The splice keeps any node that follows lastNode linked on both sides.
			newNode.nextNode = lastNode.nextNode;
			lastNode.nextNode = newNode;
			newNode.prevNode = lastNode;
			if (newNode.nextNode != null) newNode.nextNode.prevNode = newNode;							
		}
		lastNode = newNode;
		lastIndex++;
		setCurrentNodeToLast();
		return true;
	}
	/**
	 * Valid indexes run from 0 to size(); size() appends, and a negative index or one above size()
	 * throws a RuntimeException. On an empty list the index is not checked and the element becomes
	 * the only node.
	 */
	public boolean insert(int index,T element){
		if (!onAdd(element)) return false;
		changeCount++;
		DNode newNode = newNode(element);
		if (firstNode == null){
			firstNode  = newNode;
			lastNode = newNode;
			lastIndex++;
			setCurrentNodeToLast();
		}else{
			int size = size();
			if (index == size){ // insert at the end
				newNode.nextNode = lastNode.nextNode;
				lastNode.nextNode = newNode;
				newNode.prevNode = lastNode;
				if (newNode.nextNode != null) newNode.nextNode.prevNode = newNode;
				lastNode = newNode;
				lastIndex++;
				setCurrentNodeToLast();				
			}else if (index < size){
				if (index == 0){ // insert at the begin					
					newNode.prevNode = firstNode.prevNode;
					firstNode.prevNode = newNode;
					newNode.nextNode = firstNode;
					if (newNode.nextNode != null) newNode.nextNode.prevNode = newNode;
					firstNode = newNode;
					lastIndex++;
					setCurrentNodeToFirst();
				}else if (index < 0){
					throw new RuntimeException("Index out of bounds");					
				}else{ // insert between other elements		
					// idxNode is the node now at index; the new node goes before it, so it takes
					// that index and idxNode shifts up by one.
					DNode idxNode = getNode(index);
					newNode.nextNode = idxNode;
					newNode.prevNode = idxNode.prevNode;
					idxNode.prevNode = newNode;
					newNode.prevNode.nextNode = newNode;
					lastIndex++;
					setCurrent(newNode,index);
				}
			}else if (index > size){
					throw new RuntimeException("Index out of bounds");
			}
		}
		return true;
	}
	/**
	 * Stops at the first element onAdd rejects; elements added before it stay in the list.
	 */
	public boolean add(java.util.List<T> list){
		for (T t:list){
			if (!add(t)) return false;
		}
		return true;
	}
	public boolean add(java.util.Collection<? extends T> coll){
		for (T t:coll){
			if (!add(t)) return false;
		}
		return true;
	}
	/**
	 * Inserts from the last element backwards at one fixed index so the final order matches the
	 * list: inserting [a,b] at 1 into [x,y] gives [x,b,y] and then [x,a,b,y].
	 */
	public boolean insert(int index,java.util.List<T> list){
		for (int i = list.size()-1;i >= 0;i-- ){
			if (!insert(index,list.get(i))) return false;
		}
		return true;
	}
	/**
	 * Raising the index by one per element keeps the collection's order; a rejected element stops
	 * the loop and leaves earlier ones inserted.
	 */
	public boolean insert(int index,java.util.Collection<? extends T> coll){
		int c = 0;
		for (T t:coll){
			if (!insert(index + c,t)) return false;
			c++;
		}
		return true;
	}
	public boolean add(DLinkedList<T> list){
		return add(list,true,false);
	}
	/**
	 * With deep set, all sizeDeep elements of the source are copied, including those of its
	 * attached lists; otherwise only its own elements are. addReference attaches the source's
	 * attached lists but not the source itself, and addReferenceList may throw there.
	 */
	public boolean add(DLinkedList<T> list,boolean deep,boolean addReference){
		int size;
		if (deep){
			size = list.sizeDeep();
		}else{
			size = list.size();
		}
		for (int i = 0; i < size;i++ ){
			if (!add(list.get(i))) return false;
		}
		if (addReference){
			for (DLinkedList<T> l:list.referenceLists){
				addReferenceList(l);
			}
		}
		return true;
	}
	public boolean insert(int index,DLinkedList<T> list){
		return insert(index,list,true,false);
	}
	/**
	 * Copies from the last element backwards at one fixed index so the source order is kept; deep
	 * and addReferences work as in the matching add method.
	 */
	public boolean insert(int index,DLinkedList<T> list,boolean deep,boolean addReferences){
		int size;
		if (deep){
			size = list.sizeDeep();
		}else{
			size = list.size();
		}
		for (int i = size-1;i >= 0;i-- ){
			if (!insert(index,list.get(i))) return false;
		}
		if (addReferences){
			for (DLinkedList<T> l:list.referenceLists){
				addReferenceList(l);
			}
		}
		return true;
	}
	/**
	 * On an empty list firstNode is null, so this throws a NullPointerException; getLast behaves
	 * the same.
	 */
	public T getFirst(){
		return (T)firstNode.element;
	}
	public T getLast(){
		return (T)lastNode.element;
	}
	/**
	 * Gives the first element in deep order; when the list and all its attached lists are empty,
	 * next returns null.
	 */
	public T getFirstDeep(){
		return iterator().next();
	}
	/**
	 * Returns the deep last element of the last attached list that has any content, and falls back
	 * to this list's own last node.
	 */
	public T getLastDeep(){
		if (referenceLists == null || referenceLists.isEmpty()){
			return (T)lastNode.element;
		}else{
			for (int i = referenceLists.size() - 1; i >= 0; i--){
				if (referenceLists.get(i).sizeDeep() > 0) return referenceLists.get(i).getLastDeep();
			}
			return (T)lastNode.element;
		}
	}
	/**
	 * Matches with element.equals(search) and places the cursor on the match.
	 */
	public int findIndexBeginFirst(Object search){
		int index =-1;
		DNode n = firstNode;
		while (n != null){
			index++;
			if (			
				(n.element.equals(search))
			){ 
				setCurrent(n,index);
				return index;
			}
			n = n.nextNode;
		}
		return -1;		
	}
	/**
	 * Searches own nodes first, then each attached list, with the deep sizes of earlier lists
	 * added as an offset. Example: own size 3, first attached list of deep size 2 with no match,
	 * match at 1 in the second gives 3+2+1 = 6.
	 */
	public int findIndexBeginFirstDeep(Object search){
		int result = findIndexBeginFirst(search);
		if(result == -1){
			result = size();
			for (DLinkedList<T> list : referenceLists){
				int tmp_result = list.findIndexBeginFirstDeep(search);
				if(tmp_result != -1){
					result += tmp_result;					
					return result;
				}else{
					result += list.sizeDeep();
				}
			}
			return -1;
		}else{
			return result;
		}
	}
	public int findIndexBeginLast(Object search){
		int index = lastIndex;
		DNode n = lastNode;
		while (n != null){
			if (			
				(n.element.equals(search))
			){ 
				setCurrent(n,index);
				return index;
			}
			index--;
			n = n.prevNode;
		}
		return -1;		
	}
	/**
	 * Walks the attached lists from the last one back, then this list's own nodes. Example:
	 * sizeDeep 10, last attached list of deep size 4 with a match at its index 1 gives 10-(4-1) =
	 * 7.
	 */
	public int findIndexBeginLastDeep(Object search){
		int result = sizeDeep();
		for (int i=referenceLists.size()-1;i >= 0;i--){
			DLinkedList<T> list = referenceLists.get(i);
			int tmp_result = list.findIndexBeginLastDeep(search);
			if(tmp_result != -1){
				result -= (list.sizeDeep() - tmp_result);					
				return result;				
			}		
			result -= list.sizeDeep();
		}
		return findIndexBeginLast(search);
	}
	/**
	 * Resolves an index among own nodes only and returns null outside 0..lastIndex. Cursor
	 * neighbours and the last node are reached in one step; other indexes are walked from
	 * whichever of first node, cursor or last node the midpoints mark as nearest.
	 */
	protected DNode getNode(int index){
		DNode n = null;
		if ((index < 0) || (index > lastIndex)) return null;
		if (index == (currentIndex + 1)){
			n = currentNode.nextNode;
			setCurrent(n,index);
		}else if (index == (currentIndex-1)){
			n = currentNode.prevNode;
			setCurrent(n,index);
		}else if (index == currentIndex){
			n = currentNode;
		}else if (index == lastIndex){
			setCurrentNodeToLast();
			n = lastNode;
		}else if (index <= sizeDiv1){
			n = firstNode;
			int countdown = index;
			while (countdown > 0){
				n = n.nextNode;
				countdown--;
			}	
			setCurrent(n,index);
		}else if (index <=  currentIndex){
			n = currentNode.prevNode;
			int countdown = currentIndex-1;
			while (countdown != index){
				n = n.prevNode;
				countdown--;
			}	
			setCurrent(n,index);
		}else if (index <=  sizeDiv2){
			n = currentNode;
			int countdown = currentIndex ;
			while (countdown != index){
				n = n.nextNode;
				countdown++;
			}	
			setCurrent(n,index);
		}else if (index <=  lastIndex){
			n = lastNode;
			int countdown = lastIndex;
			while (countdown > index){
				n = n.prevNode;
				countdown--;
			}	
			setCurrent(n,index);
		}	
		return n;
	}
	/**
	 * Counts the changes to every list; a cached lookup is used only while no list has changed
	 * since, as a list does not know the lists it is attached to.
	 */
	protected static int changeCount = 0;
	/**
	 * foundList is the list holding foundNode, foundRelativeIndex is the node's index there, and
	 * foundAbsoluteIndex is its deep index in this list.
	 */
	private int foundChangeCount;
	private DNode foundNode;
	private DLinkedList<T> foundList;
	private int foundRelativeIndex;
	private int foundAbsoluteIndex;
	/**
	 * Returns the list that holds the given deep index and leaves its node in foundNode. A valid
	 * cache answers the same index or a neighbour of it by stepping along the node chain; a
	 * non-null next or prev link means the neighbour lies in the same list.
	 */
	protected DLinkedList<T> getReferenceList(int absoluteIndex){
		DLinkedList<T> list = this;
		if (foundNode != null && foundChangeCount == changeCount){
			if ((foundAbsoluteIndex == (absoluteIndex - 1)) && (foundNode.nextNode != null)){
				foundNode = foundNode.nextNode;
				foundRelativeIndex++;
				foundAbsoluteIndex++;
				return foundList;
			}else if ((foundAbsoluteIndex == (absoluteIndex + 1)) && (foundNode.prevNode != null)){
				foundNode = foundNode.prevNode;
				foundRelativeIndex--;
				foundAbsoluteIndex--;
				return foundList;				
			}else if (foundAbsoluteIndex == absoluteIndex){
				return foundList;				
			}
		}

		// Full search: every index past the own nodes is reduced by the own size and then by each
		// attached list's deep size until it fits. Example: own size 3 and attached deep sizes 2
		// and 4; index 6 becomes 3, then 1, and is resolved inside the second list.
		foundNode = null;
		foundChangeCount = changeCount;
		foundRelativeIndex = absoluteIndex;
		foundAbsoluteIndex = absoluteIndex;
		if (absoluteIndex > lastIndex){
			foundRelativeIndex -= size();
			for (int referenceListIndex  = 0; referenceListIndex < referenceLists.size(); referenceListIndex++){
				list = referenceLists.get(referenceListIndex);
				int listSize = list.sizeDeep();
				if (foundRelativeIndex < listSize){					
					foundList = list.getReferenceList(foundRelativeIndex);
					foundNode = list.foundNode;
					return foundList;
				}
				foundRelativeIndex -= listSize; 
			}
			// The index lies past the deep size, so the method returns null and foundNode is null.
			foundNode = null;
			foundRelativeIndex = -1;
			foundAbsoluteIndex = -1;
			return null;
		}else{
			foundNode = getNode(absoluteIndex);
			return foundList = list;
		}
	}
	protected DNode getNodeDeep(int index){
		getReferenceList(index);
		return foundNode;
	}
	/**
	 * For an index outside the deep range foundNode is null, so this throws a
	 * NullPointerException.
	 */
	@Override	
	public T get(int index){
		DNode n = getNodeDeep(index);
		return (T)n.element;
	}
	@Override	
	public T remove(int index){	
		Object result = null;
		DLinkedList<T> list = getReferenceList(index);		
		DNode n = foundNode;
		if (n != null){
			// Outdates the caches so later lookups do not reuse a node that is back in the pool.
			changeCount++;
			DNode prevNode = n.prevNode;
			DNode nextNode = n.nextNode;
			// DNode does not override equals, so these checks compare identity with the list's
			// ends.
			if (n.equals(list.firstNode)){
				if (n.equals(list.lastNode)){
					list.firstNode = null;
					list.lastNode = null;
					list.lastIndex = -1;
					list.setCurrentNodeToFirst();
				}else{
					nextNode.prevNode = null;
					list.firstNode = nextNode;				
					list.lastIndex--;			
					list.setCurrentNodeToFirst();
				}
			}else if (n.equals(list.lastNode)){
				prevNode.nextNode = null;
				list.lastNode = prevNode;
				list.lastIndex--;
				list.setCurrentNodeToLast();
			}else{
				nextNode.prevNode = prevNode;
				prevNode.nextNode = nextNode;
				list.lastIndex--;
				// A cursor not on n may lie past it, so it restarts at the first node.
				if (list.currentNode == n) list.setCurrent(nextNode,list.currentIndex);
				else list.setCurrentNodeToFirst();
			}
			result = n.element;
			freeNode(n);
		}
		return (T)result;
	}
	@Override
	public void clear(){
		clear(false);
	}
	/**
	 * Deep clearing first empties each attached list recursively. Then the elements of the own
	 * nodes are nulled, and the whole chain joins the pool in one locked step by linking lastNode
	 * to the old pool head.
	 */
	public void clear(boolean deep){
		if (deep) {
			for (DLinkedList<T> list:referenceLists){
				list.clear(deep);
			}
		}
		referenceLists.clear();
		changeCount++;
		if (firstNode != null){
			DNode n = firstNode;
			while (n != null){
				n.element = null;
				n = n.nextNode;
			}
			synchronized (freeNodeSerializer) {
				lastNode.nextNode = (DNode)freeNode;
				freeNode = firstNode;
			}			
			firstNode = null;
			lastNode = null;
			lastIndex = -1;
			setCurrentNodeToFirst();			
		}
	}
	public void free(){
		free(false);
	}
	public void free(boolean deep){
		clear(deep);
	}
	
	/**
	 * Returns the shared nodeIterator, reset to the first own node and the attached lists.
	 */
	public Iterator<T> iterator() {
		nodeIterator.init(firstNode,referenceLists);
		return nodeIterator;
	}
	/**
	 * A count of remaining elements puts the separator only between elements: three elements give
	 * "a,b,c".
	 */
	public String toString(){
		StringBuilder b = new StringBuilder();
		int count = sizeDeep();
		for(T element:this){
			b.append(element.toString());
			count--;
			if (count > 0) {
				b.append(STRING_SEPARATOR);
			}
		}
		return b.toString();
	}
	public DLinkedList<T> clone(){
		return clone(false);
	}
	/**
	 * With cloneReferences, all deep elements are copied into the new list's own nodes and nothing
	 * is attached. Otherwise only own elements are copied, and the source's attached lists are
	 * attached as the same objects, so the two lists share them.
	 */
	public DLinkedList<T> clone(boolean cloneReferences){
		DLinkedList<T> newList = new DLinkedList<T>();
		newList.add(this,cloneReferences,!cloneReferences);
		return newList;
	}
	@Override
	public void add(int index, T object) {
		insert(index,object);
	}
	@Override
	public boolean addAll(Collection<? extends T> elements) {
		boolean changed = false;
		for(T t:elements){
			changed |= add(t);
		}
		return changed;
	}
	@Override
	public boolean addAll(int index, Collection<? extends T> elements) {
		return insert(index,elements);
	}
	@Override
	public boolean contains(Object object) {
		int index = findIndexBeginFirstDeep(object);
		return index >= 0;
	}
	@Override
	public boolean containsAll(Collection<?> elements) {
		for(Object object:elements){
			if( findIndexBeginFirstDeep(object) == -1){
				return false;
			}
		}
		return true;
	}
	@Override
	public int indexOf(Object object) {
		return findIndexBeginFirstDeep(object);
	}
	@Override
	public boolean isEmpty() {
		// Checks own nodes only, so it can be true while attached lists hold elements.
		return firstNode == null;
	}
	@Override
	public int lastIndexOf(Object object) {
		return findIndexBeginLastDeep(object);
	}
	@Override
	public ListIterator<T> listIterator() {
		throw new UnsupportedOperationException("Operation is not supported");
	}
	@Override
	public ListIterator<T> listIterator(int element) {
		throw new UnsupportedOperationException("Operation is not supported");
	}
	@Override
	public boolean remove(Object object) {
		boolean result = false;
		int index = indexOf(object);
		if (index >= 0){
			T removed = remove(index);
			if (removed != null){
				result = true;
			}
		}
		return result;
	}
	@Override
	public boolean removeAll(Collection<?> objects) {
		boolean changed = false;
		// Repeats each removal until no occurrence is left.
		for (Object object:objects){
			while (remove(object)) changed = true;
		}
		return changed;
	}
	@Override
	public boolean retainAll(Collection<?> objects) {
		// Visits own indexes only, from the end so removals do not shift indexes not yet visited;
		// returns true whether or not anything changed.
		for (int index = size()-1;index>=0;index--){
			if (!objects.contains(get(index))) remove(index);
		}
		return true;
	}
	@Override
	public T set(int index, T object) {
		DNode n = getNode(index);
		if (n != null){
			n.element = object;
		}else{
			object = null;
		}
		return object;
	}
	@Override
	public List<T> subList(int start, int end) {
		// Builds a separate list of the elements, so later changes to either list do not reach the
		// other.
		DLinkedList<T> subList = new DLinkedList<T>();
		// end is exclusive, as in java.util.List.
		for (int i=start;i < end ;i++){
			subList.add(get(i));			
		}
		return subList;
	}
	@Override
	public Object[] toArray() {
		// Fills the array in deep order with get, which steps the deep cache one index at a time.
		Object[] res = new Object[sizeDeep()];
		for (int i=0;i<res.length;i++ ){			
			res[i] = get(i);
		}		
		return res;
	}
	@Override
	public <T> T[] toArray(T[] res) {
		int size = sizeDeep();
		// A too small array is replaced by a new one of the same component type with room for
		// every deep element.
		if (size > res.length) res = (T[])java.lang.reflect.Array.newInstance(res.getClass().getComponentType(), size);
		if (res.length < size){
			throw new RuntimeException("Index out of bounds.");
		}
		for (int i=0;i<size;i++ ){			
			res[i] = (T) get(i);
		}		
		return res;
	}	
	/**
	 * Walks this list's own nodes first, then hands off to each attached list's iterator in turn,
	 * which in turn covers that list's own attachments.
	 */
	protected class NodeIterator implements java.util.Iterator<T>{
		protected DNode node;
		protected LinkedList<DLinkedList<T>> referenceLists;
		/**
		 * Index of the next attached list to try.
		 */
		protected int referencePos;
		/**
		 * The attached list's iterator now supplying nodes; it stays null while this iterator is
		 * still on its own nodes.
		 */
		protected NodeIterator referenceIterator;
		/**
		 * With no own nodes, init moves straight on to the first non-empty attached list.
		 */
		protected void init(DNode node,LinkedList<DLinkedList<T>> referenceLists){
			referencePos = 0;
			referenceIterator = null;
			this.referenceLists= referenceLists;			
			this.node = node;
			if (this.node == null){
				this.node = getNode();
			}
		}		
		/**
		 * Once own nodes run out, moves to the next non-empty attached list and continues with its
		 * iterator, which walks that list's own attached lists too.
		 */
		protected DNode getNode(){
			if (this.node != null) return this.node;

			while (referencePos < referenceLists.size()){
				referenceIterator = (NodeIterator)referenceLists.get(referencePos).iterator();
				DNode n = referenceIterator.getNode();
				if (n == null) {
					referencePos++;
				}else{
					referencePos++;
					return n;	
				}
			}
			return null;
		}
		public boolean hasNext() {			
			return node != null;
		}
		/**
		 * While delegating, next advances the delegate and copies its next node, and once that
		 * runs out, getNode moves on to the following attached list.
		 */
		public T next() {
			Object result = null;
			if (node != null){
				result = node.element;
				if (referenceIterator != null) referenceIterator.next();
				node = (referenceIterator == null) ? node.nextNode : referenceIterator.node;
				if (this.node == null){
					this.node= getNode();
				}
			}			
			return (T)result;
		}
		public void remove() {
			throw new UnsupportedOperationException("Operation is not supported");			
		}
	}
}
