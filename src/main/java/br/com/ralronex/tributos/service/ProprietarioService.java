/*
 * Keeps a CadastroGeral's owner list in step with a list of ITBI owners, matching them by person
 * id. Owners without a matching ITBI entry are removed, and ITBI entries without a matching owner
 * become new owners. Each matched owner then takes the ITBI percentage and principal flag, and the
 * record is saved through CadastroGeralService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.ProprietarioItbi;
import br.com.ralronex.tributos.domain.Vinculo;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ProprietarioService extends CrudService<Proprietario, Long> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProprietarioService.class);

    private final CadastroGeralService cadastroGeralService;
    private final VinculoService vinculoService;

    public ProprietarioService(CadastroGeralService cadastroGeralService, VinculoService vinculoService) {
        this.cadastroGeralService = cadastroGeralService;
        this.vinculoService = vinculoService;
    }

    /**
     * The ITBI list becomes the record's full owner set, so an empty list removes every owner. If
     * several ITBI entries are principal, the record's person ends up as the last principal in
     * owner-list order, and its change date is set to today each time.
     */
    void atualizaProprietarios(CadastroGeral cadastroGeral, List<ProprietarioItbi> proprietariosItbi) {
        cadastroGeral
                .getProprietarios()
                .removeIf(proprietario -> proprietariosItbi
                        .stream()
                        .noneMatch(proprietarioItbi -> proprietario.getPessoa().getId().equals(proprietarioItbi.getId().getPessoa().getId()))
                );

        // The filter runs lazily per element, so each add is visible to the next check. Two ITBI
        // entries for the same person therefore create only one owner, and the update step then
        // applies the first of them.
        proprietariosItbi
                .stream()
                .filter(proprietarioItbi -> cadastroGeral.getProprietarios().stream().noneMatch(proprietario -> proprietario.getPessoa().getId().equals(proprietarioItbi.getId().getPessoa().getId())))
                .forEach(proprietarioItbi -> {
                    Proprietario novoProprietario = createProprietario(cadastroGeral, proprietarioItbi);
                    cadastroGeral.getProprietarios().add(novoProprietario);
                });

        // Alterar percentual, principal e pessoa (se principal)
        cadastroGeral.getProprietarios().forEach(proprietario -> {
            Optional<ProprietarioItbi> proprietarioItbiOptional = proprietariosItbi
                    .stream()
                    .filter(proprietarioItbi -> proprietarioItbi.getId().getPessoa().getId().equals(proprietario.getPessoa().getId()))
                    .findFirst();

            proprietarioItbiOptional.ifPresent(proprietarioItbi -> {
                proprietario.setPercentual(proprietarioItbi.getPercentual());
                proprietario.setPrincipal(proprietarioItbi.getPrincipal());

                if (proprietarioItbi.getPrincipal()) {
                    cadastroGeral.setPessoa(proprietario.getPessoa());
                    cadastroGeral.setDataAlteracao(LocalDate.now());
                }
            });
        });

        LOGGER.info("Salvando dados do cadastro {} com id {}", cadastroGeral.getCadastroGeral(), cadastroGeral.getId());

        cadastroGeral
                .getProprietarios()
                .forEach(proprietario -> LOGGER.debug("-> Proprietário {} pessoa {} cadastro com id {}", proprietario.getId(), proprietario.getPessoa().getId(), proprietario.getCadastroGeral().getId()));

        // Only the CadastroGeral is saved here, with a null second argument; no owner is saved
        // directly.
        cadastroGeralService.save(cadastroGeral, null);
    }

    /**
     * Builds an owner for the given record from one ITBI entry, resolving its Vinculo through
     * VinculoService from the entry's vinculo value.
     */
    private Proprietario createProprietario(CadastroGeral cadastroGeral, ProprietarioItbi proprietarioItbi) {
        Proprietario proprietario = new Proprietario();

        proprietario.setPessoa(proprietarioItbi.getId().getPessoa());
        proprietario.setCadastroGeral(cadastroGeral);
        proprietario.setVinculo((Vinculo) vinculoService.findOne(proprietarioItbi.getVinculo()));
        proprietario.setPercentual(proprietarioItbi.getPercentual());
        proprietario.setPrincipal(proprietarioItbi.getPrincipal());

        return proprietario;
    }

}
