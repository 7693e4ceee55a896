/*
 * Flexjson transformer that writes an Entity marked as a reference as a small object holding only
 * its $ref and $id, instead of the whole entity.
 */
package br.com.torrario.android.datasource.helper;

import br.com.torrario.android.datasource.model.Entity;

import flexjson.transformer.ObjectTransformer;

public class EntityTransformer extends ObjectTransformer {
	
	@Override
	public void transform(Object object) {
		// The cast expects Entity instances only; toJson registers this transformer for
		// Entity.class.
		if(((Entity)object).isRef()) {
			getContext().writeOpenObject();
			getContext().writeName("$ref");
			getContext().writeQuoted(((Entity)object).get$ref());
			getContext().writeComma();
			getContext().writeName("$id");
			getContext().writeQuoted(((Entity)object).get$id());
			getContext().writeCloseObject();
		} else {
			super.transform(object);
		}
	}
	
}
