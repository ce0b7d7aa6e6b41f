// Stand-in for the maker's core library (not served by any registry): hooks the @EloSequence filling into Hibernate.
package br.com.ralronex.core.jpa.support;

import br.com.ralronex.core.jpa.support.EloSequenceCache.SequenceField;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.hibernate.HibernateException;
import org.hibernate.boot.Metadata;
import org.hibernate.engine.internal.ForeignKeys;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.event.service.spi.DuplicationStrategy;
import org.hibernate.event.service.spi.EventListenerRegistry;
import org.hibernate.event.spi.EventSource;
import org.hibernate.event.spi.EventType;
import org.hibernate.event.spi.MergeEvent;
import org.hibernate.event.spi.MergeEventListener;
import org.hibernate.event.spi.PersistEvent;
import org.hibernate.event.spi.PersistEventListener;
import org.hibernate.integrator.spi.Integrator;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.service.spi.SessionFactoryServiceRegistry;

/**
 * Registered through {@code META-INF/services/org.hibernate.integrator.spi.Integrator}. Puts a
 * listener ahead of Hibernate's own persist and merge listeners, so the {@code @EloSequence}
 * fields are filled before Hibernate looks at the assigned id:
 * <ul>
 * <li>persist (also cascaded, and at flush): every null field;</li>
 * <li>merge: null fields with {@code applyOnMerge}, a null {@code @Id} field, and every null field
 * when the entity is not in the database yet.</li>
 * </ul>
 */
public class EloSequenceIntegrator implements Integrator {

    @Override
    public void integrate(Metadata metadata, SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {
        EventListenerRegistry registry = serviceRegistry.getService(EventListenerRegistry.class);
        Listener listener = new Listener(new EloSequenceCache());
        registry.addDuplicationStrategy(new DuplicationStrategy() {
            @Override
            public boolean areMatch(Object listener, Object original) {
                return listener instanceof Listener && original instanceof Listener;
            }

            @Override
            public Action getAction() {
                return Action.KEEP_ORIGINAL;
            }
        });
        registry.prependListeners(EventType.PERSIST, listener);
        registry.prependListeners(EventType.PERSIST_ONFLUSH, listener);
        registry.prependListeners(EventType.MERGE, listener);
    }

    @Override
    public void disintegrate(SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {
    }

    static final class Listener implements PersistEventListener, MergeEventListener {

        private static final long serialVersionUID = 1L;

        private final EloSequenceCache cache;

        Listener(EloSequenceCache cache) {
            this.cache = cache;
        }

        @Override
        public void onPersist(PersistEvent event) throws HibernateException {
            Object entity = event.getObject();
            if (isPlain(entity) && event.getSession().getPersistenceContext().getEntry(entity) == null) {
                fill(entity, event.getSession(), field -> true);
            }
        }

        @Override
        public void onPersist(PersistEvent event, Map createdAlready) throws HibernateException {
            onPersist(event);
        }

        @Override
        public void onMerge(MergeEvent event) throws HibernateException {
            Object entity = event.getOriginal();
            if (!isPlain(entity)) {
                return;
            }
            List<SequenceField> fields = cache.getSequenceFields(entity.getClass());
            boolean otherEmptyFields = fields.stream()
                .anyMatch(field -> !field.isApplyOnMerge() && !field.isId() && field.isEmpty(entity));
            boolean isNew = otherEmptyFields && ForeignKeys.isTransient(event.getEntityName(), entity, null, event.getSession());
            fill(entity, event.getSession(), field -> isNew || field.isApplyOnMerge() || field.isId());
        }

        @Override
        public void onMerge(MergeEvent event, Map copiedAlready) throws HibernateException {
            onMerge(event);
        }

        private void fill(Object entity, EventSource session, Predicate<SequenceField> filter) {
            EloSequenceGenerator.fill(entity, cache, filter, session.getJdbcServices().getDialect(),
                sql -> session.doReturningWork(connection -> EloSequenceGenerator.nextValue(connection, sql)));
        }

        private static boolean isPlain(Object entity) {
            return entity != null && !(entity instanceof HibernateProxy);
        }

    }

}
