/*
 * Read-side service over cadastros gerais. It finds one by kind and number while ignoring
 * logically deleted rows, and counts overdue open parcelas with a JPQL join on the parcela's
 * composite key. It also lists every active cadastro linked to the same person and works out who
 * answers for a cadastro from its owners. The responsible lookups always reload the cadastro by
 * id, so a detached or partly filled argument is enough.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CadastroGeralService extends CrudService<CadastroGeral, Long> {

    private final CadastroGeralRepository cadastroGeralRepository;

    /**
     * A cadastro by kind and number; one logically deleted is not found.
     */
    public Optional<CadastroGeral> findByTipoCadastroAndCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral) {
        // Boolean.FALSE on exclusaoLogica keeps deleted cadastros out, so callers never see them
        // through this method.
        return cadastroGeralRepository.findByTipoCadastroAndCadastroGeralAndExclusaoLogica(tipoCadastro, cadastroGeral, Boolean.FALSE);
    }

    /**
     * Whether the cadastro has an open parcela past its due date.
     */
    public Boolean hasDebitoVencido(Long idCadastro) {
        // The parcela is tied to the cadastro by kind and number, not by id; overdue means due
        // strictly before today, so one due today is not counted.
        return getEm().createQuery("select count(p) from CadastroGeral c, DebitoParcela p where c.id = :idCadastro "
                + "and p.id.tipoCadastro = c.tipoCadastro and p.id.cadastroGeral = c.cadastroGeral "
                + "and p.situacaoDebito.tipoSituacaoParcela = :aberto and p.dataVencimento < :hoje", Long.class)
            .setParameter("idCadastro", idCadastro).setParameter("aberto", TipoSituacaoParcela.ABERTO)
            .setParameter("hoje", LocalDate.now())
            .getSingleResult() > 0;
    }

    /**
     * The active cadastros of the person that owns the given cadastro (as its person or as an
     * owner), the given one included.
     */
    public List<CadastroGeralResumidoDTO> findCadastrosPessoa(CadastroGeralResumidoDTO cadastro) {
        // The origin must be active; a missing or deleted one fails with its kind value and number
        // in the message.
        CadastroGeral origem = findByTipoCadastroAndCadastroGeral(cadastro.getTipoCadastro(), cadastro.getCadastroGeral())
            .orElseThrow(() -> new EloValidationException(String.format("Cadastro %d - %d não encontrado.",
                cadastro.getTipoCadastro().getValue(), cadastro.getCadastroGeral())));
        // The left join yields one row per owner, so distinct collapses a cadastro with several
        // matching owners into one. The result is then sorted in memory by kind value and then
        // number, so (2,5), (1,20), (1,3) become (1,3), (1,20), (2,5).
        return getEm().createQuery("select distinct c from CadastroGeral c left join c.proprietarios p "
                + "where c.exclusaoLogica = false and (c.pessoa = :pessoa or p.pessoa = :pessoa)", CadastroGeral.class)
            .setParameter("pessoa", origem.getPessoa())
            .getResultStream()
            .sorted(Comparator.comparing((CadastroGeral c) -> c.getTipoCadastro().getValue()).thenComparing(CadastroGeral::getCadastroGeral))
            .map(CadastroGeralResumidoDTO::from)
            .collect(Collectors.toList());
    }

    /**
     * The person answering for the cadastro: its main owner, or the cadastro's own person when no
     * owner is marked main. Only the cadastro's id is read from the argument.
     */
    @Transactional(readOnly = true)
    public Pessoa getResponsavelPrincipal(CadastroGeral cadastroGeral) {
        CadastroGeral cadastro = load(cadastroGeral);
        // The first principal owner with a person wins, and the order among several principals is
        // the collection's. With no such owner the cadastro's own person is used, and without that
        // the call fails.
        return cadastro.getProprietarios().stream()
                .filter(proprietario -> Boolean.TRUE.equals(proprietario.getPrincipal()))
                .map(Proprietario::getPessoa)
                .filter(Objects::nonNull)
                .findFirst()
                .orElseGet(() -> Optional.ofNullable(cadastro.getPessoa()).orElseThrow(() -> new EloValidationException(
                        String.format("Cadastro %d sem responsável.", cadastro.getCadastroGeral()))));
    }

    /**
     * Every owner of the cadastro, the main one first; the main responsible alone when it has no
     * owners.
     */
    @Transactional(readOnly = true)
    public List<Pessoa> getTodosResponsaveis(CadastroGeral cadastroGeral) {
        CadastroGeral cadastro = load(cadastroGeral);
        // Sorting on "not principal" puts false first, so principal owners lead and the stable
        // sort keeps the rest in place; distinct then drops a person listed twice, keeping the
        // first.
        List<Pessoa> pessoas = cadastro.getProprietarios().stream()
                .sorted(Comparator.comparing((Proprietario proprietario) -> !Boolean.TRUE.equals(proprietario.getPrincipal())))
                .map(Proprietario::getPessoa)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        // When no owner has a person, this falls back to the single principal responsible, which
        // throws if the cadastro has no person either.
        return pessoas.isEmpty() ? List.of(getResponsavelPrincipal(cadastro)) : pessoas;
    }

    private CadastroGeral load(CadastroGeral cadastroGeral) {
        // Only the id is read; an unknown id fails with a validation error.
        return cadastroGeralRepository.findById(cadastroGeral.getId()).orElseThrow(() ->
                new EloValidationException(String.format("Cadastro geral %d não encontrado.", cadastroGeral.getId())));
    }
}
