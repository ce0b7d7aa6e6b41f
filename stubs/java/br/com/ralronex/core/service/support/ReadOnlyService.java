// Stand-in for the maker's core library (not served by any registry): generic read-only service base.
package br.com.ralronex.core.service.support;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.core.repository.support.DefaultCrudRepository;
import br.com.ralronex.core.rsql.RsqlUtils;

import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.ResolvableType;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.JpaEntityInformationSupport;
import org.springframework.data.repository.support.Repositories;
import org.springframework.transaction.annotation.AnnotationTransactionAttributeSource;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * Read operations over the entity T. Subclasses build their own constructors, so the entity
 * manager and the application context come by field injection, and the repository is looked up
 * on first use from the subclass's type arguments: the application's Spring Data repository for T
 * when it extends {@link CrudRepository}, otherwise a plain JPA repository for T.
 */
public abstract class ReadOnlyService<T, ID> {

    @PersistenceContext
    private EntityManager em;

    @Autowired
    private ApplicationContext applicationContext;

    private volatile CrudRepository<T, ID> crudRepository;

    private volatile JpaEntityInformation<T, ?> entityInformation;

    @Transactional(readOnly = true)
    public Optional<T> findById(ID id) {
        return id == null ? Optional.empty() : getCrudRepository().findById(id);
    }

    /**
     * @return the entity with the given id, or null when there is none
     */
    @Transactional(readOnly = true)
    public T findOne(ID id) {
        return findById(id).orElse(null);
    }

    /**
     * Pages the entities matching an RSQL search; a null or blank search matches all of them.
     */
    @Transactional(readOnly = true)
    public Page<T> findByRsql(String search, Pageable pageable) {
        Pageable page = pageable == null ? Pageable.unpaged() : pageable;
        if (!StringUtils.hasText(search)) {
            return getCrudRepository().findAll(page);
        }
        return getCrudRepository().findAll(RsqlUtils.createSpecFrom(getEm(), getDomainClass(), search), page);
    }

    @Transactional(readOnly = true)
    public Page<T> findAll(Pageable pageable) {
        return getCrudRepository().findAll(pageable == null ? Pageable.unpaged() : pageable);
    }

    public EntityManager getEm() {
        return em;
    }

    protected CrudRepository<T, ID> getCrudRepository() {
        CrudRepository<T, ID> repository = crudRepository;
        if (repository == null) {
            synchronized (this) {
                repository = crudRepository;
                if (repository == null) {
                    repository = resolveRepository();
                    crudRepository = repository;
                }
            }
        }
        return repository;
    }

    JpaEntityInformation<T, ?> entityInformation() {
        JpaEntityInformation<T, ?> information = entityInformation;
        if (information == null) {
            information = JpaEntityInformationSupport.getEntityInformation(getDomainClass(), em);
            entityInformation = information;
        }
        return information;
    }

    @SuppressWarnings("unchecked")
    private Class<T> getDomainClass() {
        Class<?> userClass = ClassUtils.getUserClass(getClass());
        Class<?> domainClass = ResolvableType.forClass(userClass).as(ReadOnlyService.class).resolveGeneric(0);
        if (domainClass == null) {
            throw new IllegalStateException("Cannot resolve the entity type of " + userClass.getName());
        }
        return (Class<T>) domainClass;
    }

    @SuppressWarnings("unchecked")
    private CrudRepository<T, ID> resolveRepository() {
        Optional<Object> declared = new Repositories(applicationContext).getRepositoryFor(getDomainClass());
        if (declared.isPresent() && declared.get() instanceof CrudRepository) {
            return (CrudRepository<T, ID>) declared.get();
        }
        // No repository interface for the entity: a plain one, with SimpleJpaRepository's
        // @Transactional attributes applied through a proxy, as Spring Data would do.
        TransactionInterceptor transactionInterceptor = new TransactionInterceptor();
        transactionInterceptor.setTransactionAttributeSource(new AnnotationTransactionAttributeSource());
        transactionInterceptor.setBeanFactory(applicationContext);
        ProxyFactory proxyFactory = new ProxyFactory(new DefaultCrudRepository<>(entityInformation(), em));
        proxyFactory.addAdvice(transactionInterceptor);
        return (CrudRepository<T, ID>) proxyFactory.getProxy(getClass().getClassLoader());
    }

}
