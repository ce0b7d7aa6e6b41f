// Stand-in for the maker's core library (not served by any registry): cache of the @EloSequence fields per entity class.
package br.com.ralronex.core.jpa.support;

import br.com.ralronex.core.annotation.EloSequence;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Finds, once per class, the fields annotated with {@link EloSequence} (superclasses included)
 * and the sequence each one draws from. Fields of an embedded id ({@code @EmbeddedId}, or an
 * {@code @Id} of an {@code @Embeddable} type) count too, as id fields; they are filled when the id
 * object is present and the field is null.
 */
@Component
public class EloSequenceCache {

    private final Map<Class<?>, List<SequenceField>> fieldsByClass = new ConcurrentHashMap<>();

    public List<SequenceField> getSequenceFields(Class<?> entityClass) {
        return fieldsByClass.computeIfAbsent(entityClass, EloSequenceCache::findSequenceFields);
    }

    private static List<SequenceField> findSequenceFields(Class<?> entityClass) {
        List<SequenceField> fields = new ArrayList<>();
        for (Class<?> type = entityClass; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (isEmbeddedId(field)) {
                    field.setAccessible(true);
                    for (Field inner : field.getType().getDeclaredFields()) {
                        EloSequence sequence = inner.getAnnotation(EloSequence.class);
                        if (sequence != null && !Modifier.isStatic(inner.getModifiers())) {
                            inner.setAccessible(true);
                            String name = StringUtils.hasText(sequence.sequenceName())
                                ? sequence.sequenceName()
                                : "S_" + tableName(entityClass) + "_ID";
                            fields.add(new SequenceField(field, inner, name, sequence.applyOnMerge(), true));
                        }
                    }
                    continue;
                }
                EloSequence sequence = field.getAnnotation(EloSequence.class);
                if (sequence != null && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    String name = StringUtils.hasText(sequence.sequenceName())
                        ? sequence.sequenceName()
                        : "S_" + tableName(entityClass) + "_ID";
                    fields.add(new SequenceField(null, field, name, sequence.applyOnMerge(), field.isAnnotationPresent(Id.class)));
                }
            }
        }
        return Collections.unmodifiableList(fields);
    }

    private static boolean isEmbeddedId(Field field) {
        return !Modifier.isStatic(field.getModifiers())
            && (field.isAnnotationPresent(EmbeddedId.class)
                || field.isAnnotationPresent(Id.class) && field.getType().isAnnotationPresent(Embeddable.class));
    }

    private static String tableName(Class<?> entityClass) {
        for (Class<?> type = entityClass; type != null && type != Object.class; type = type.getSuperclass()) {
            Table table = type.getAnnotation(Table.class);
            if (table != null && StringUtils.hasText(table.name())) {
                return table.name().toUpperCase(Locale.ROOT);
            }
            Entity entity = type.getAnnotation(Entity.class);
            if (entity != null) {
                String name = StringUtils.hasText(entity.name()) ? entity.name() : type.getSimpleName();
                return name.toUpperCase(Locale.ROOT);
            }
        }
        return entityClass.getSimpleName().toUpperCase(Locale.ROOT);
    }

    /**
     * One annotated field, its sequence, and whether it is the entity's {@code @Id}.
     */
    public static final class SequenceField {

        private final Field holder;
        private final Field field;
        private final String sequenceName;
        private final boolean applyOnMerge;
        private final boolean id;

        SequenceField(Field holder, Field field, String sequenceName, boolean applyOnMerge, boolean id) {
            this.holder = holder;
            this.field = field;
            this.sequenceName = sequenceName;
            this.applyOnMerge = applyOnMerge;
            this.id = id;
        }

        public String getSequenceName() {
            return sequenceName;
        }

        public boolean isApplyOnMerge() {
            return applyOnMerge;
        }

        public boolean isId() {
            return id;
        }

        public boolean isEmpty(Object entity) {
            if (holder != null && target(entity) == null) {
                return false;
            }
            Object value = get(entity);
            return value == null || field.getType().isPrimitive() && ((Number) value).longValue() == 0L;
        }

        public void set(Object entity, long value) {
            Class<?> type = field.getType();
            Object converted;
            if (type == Long.class || type == long.class) {
                converted = value;
            } else if (type == Integer.class || type == int.class) {
                converted = Math.toIntExact(value);
            } else if (type == Short.class || type == short.class) {
                converted = (short) value;
            } else if (type == BigInteger.class) {
                converted = BigInteger.valueOf(value);
            } else if (type == BigDecimal.class) {
                converted = BigDecimal.valueOf(value);
            } else if (type == String.class) {
                converted = String.valueOf(value);
            } else {
                throw new IllegalStateException("Unsupported @EloSequence field type: " + field);
            }
            try {
                field.set(target(entity), converted);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private Object target(Object entity) {
            if (holder == null) {
                return entity;
            }
            try {
                return holder.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private Object get(Object entity) {
            try {
                return field.get(target(entity));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

    }

}
