/*
 * Turns entity names from an import into entity classes or into new entities keyed by a guid, and
 * supplies an ordering over entity types. All three lookups run on one shared instance that is
 * built eagerly. Names are compared with case-sensitive equals, so a null name fails with
 * NullPointerException. An unknown name throws ImporterException, and relation creation throws for
 * every name.
 */
package eu.zenrelia.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.taltevik.EntityOrderComparator;
import org.taltevik.ImporterException;
import org.taltevik.ObjectFactory;
import org.taltevik.RelationObject;
import org.taltevik.SyncObject;

public class ObjectFactoryImpl implements ObjectFactory {

	/**
	 * Created when the class loads; getInstance hands out this same object on every call.
	 */
	private static ObjectFactoryImpl instance = new ObjectFactoryImpl();
	
	public static ObjectFactoryImpl getInstance() {
		return instance;
	}
	
	/**
	 * Checks run from top to bottom and the first match wins, so "Languable" yields
	 * ProductDescription.class and "Sortable" yields PagePage.class. Any name with no match, such
	 * as "content" in lower case, ends in ImporterException with reason UNKNOWN_ENTITY_CLASS.
	 */
	public Class<? extends SyncObject> resolveClass(String originEntityName) {
		
		if (originEntityName.equals("Content")) {
			return Content.class;
		}
	
		if (originEntityName.equals("ProductInfo")) {
			return ProductInfo.class;
		}
		
		if (originEntityName.equals("Product")) {
			return Product.class;
		}
	
		if (originEntityName.equals("ProductDescription")) {
			return ProductDescription.class;
		}
		
		if (originEntityName.equals("Languable")) {
			return ProductDescription.class;
		}
	
		if (originEntityName.equals("PagePage")) {
			return PagePage.class;
		}
	
		if (originEntityName.equals("Sortable")) {
			return PagePage.class;
		}
		
		if (originEntityName.equals("Page")) {
			return Page.class;
		}
	
		if (originEntityName.equals("Languable")) {
			return Page.class;
		}
	
		if (originEntityName.equals("Photo")) {
			return Photo.class;
		}
	
		if (originEntityName.equals("Sortable")) {
			return Photo.class;
		}
	
		if (originEntityName.equals("Contact")) {
			return Contact.class;
		}
	
		if (originEntityName.equals("Settings")) {
			return Settings.class;
		}
	
		throw new ImporterException(ImporterException.Reason.UNKNOWN_ENTITY_CLASS, "Cannot resolve entity " + originEntityName);
	}
	
	/**
	 * Uses the same names in the same order as resolveClass and builds the match through its guid
	 * constructor; for Page the long guid is boxed to Long. A name with no match throws
	 * ImporterException with reason CANNOT_CREATE_ENTITY.
	 */
	public SyncObject createEntity(String entityName, long guid) {
		
		if (entityName.equals("Content")) {
			return new Content(guid);
		}
	
		if (entityName.equals("ProductInfo")) {
			return new ProductInfo(guid);
		}
	
		if (entityName.equals("Product")) {
			return new Product(guid);
		}
	
		if (entityName.equals("ProductDescription")) {
			return new ProductDescription(guid);
		}
		
		if (entityName.equals("Languable")) {
			return new ProductDescription(guid);
		}
	
		if (entityName.equals("PagePage")) {
			return new PagePage(guid);
		}
	
		if (entityName.equals("Sortable")) {
			return new PagePage(guid);
		}
	
		if (entityName.equals("Page")) {
			return new Page(guid);
		}
	
		if (entityName.equals("Languable")) {
			return new Page(guid);
		}
	
		if (entityName.equals("Photo")) {
			return new Photo(guid);
		}
	
		if (entityName.equals("Sortable")) {
			return new Photo(guid);
		}
	
		if (entityName.equals("Contact")) {
			return new Contact(guid);
		}
	
		if (entityName.equals("Settings")) {
			return new Settings(guid);
		}
	
		throw new ImporterException(ImporterException.Reason.CANNOT_CREATE_ENTITY, "Cannot create entity " + entityName);
	}

	/**
	 * No relation type is known here: every call throws ImporterException with reason
	 * CANNOT_CREATE_ENTITY, whatever the ids.
	 */
	public RelationObject createRelation(String entityName,
			long startId, long endId) {
		throw new ImporterException(ImporterException.Reason.CANNOT_CREATE_ENTITY, "Cannot create entity " + entityName);
	}
	
	public Comparator<SyncObject> getEntityComparator() {
		// A new list is built on each call. It puts ProductInfo and Settings first and PagePage
		// last, and it holds no entry for Languable or Sortable.
		List<String> order = new ArrayList<String>();
		order.add("ProductInfo");
		order.add("Settings");
		order.add("Content");
		order.add("Product");
		order.add("ProductDescription");
		order.add("Contact");
		order.add("Page");
		order.add("Photo");
		order.add("PagePage");
		
		return new EntityOrderComparator(order);
	}
	
}
