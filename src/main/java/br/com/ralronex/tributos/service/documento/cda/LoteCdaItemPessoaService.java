/*
 * Re-checks the CPF/CNPJ of each person named by a CDA lot's items and stores the outcome on each
 * LoteCdaItemPessoa row. GeraLoteCertidaoDividaAtivaService later reads that valido flag to accept
 * the lot and to pick each certificate's taxpayer.
 */
package br.com.ralronex.tributos.service.documento.cda;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemPessoa;
import br.com.ralronex.tributos.domain.documento.cda.ValidacaoDadosContribuintesDTO;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemPessoaRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The people named by the certificates of a CDA lot.
 */
@Service
@RequiredArgsConstructor
public class LoteCdaItemPessoaService extends CrudService<LoteCdaItemPessoa, Long> {

    private final LoteCdaItemPessoaRepository loteCdaItemPessoaRepository;

    /**
     * Checks again, against the person's current register, the CPF/CNPJ of every person the lot
     * names, records the outcome on each and counts the valid and invalid ones.
     */
    @Transactional
    public ValidacaoDadosContribuintesDTO revalidarDadosContribuintes(Long idLote) {
        List<LoteCdaItemPessoa> pessoas = loteCdaItemPessoaRepository.findByIdLote(idLote);
        long validos = 0;
        for (LoteCdaItemPessoa itemPessoa : pessoas) {
            // refresh reloads the Pessoa from the database and drops any state held in this
            // persistence context, so a register corrected since the lot was built is the one
            // checked.
            getEm().refresh(itemPessoa.getPessoa());
            Pessoa pessoa = itemPessoa.getPessoa();
            // A null result from isValidCnpjCpf counts as invalid.
            boolean valido = Boolean.TRUE.equals(pessoa.isValidCnpjCpf());
            itemPessoa.setValido(valido);
            itemPessoa.setMensagemInvalida(valido ? null : mensagemInvalida(pessoa));
            if (valido) {
                validos++;
            }
        }
        loteCdaItemPessoaRepository.saveAll(pessoas);
        // The invalid count is the total minus the valid ones: five people with three valid give 3
        // and 2. An unknown lot id yields 0 and 0.
        return new ValidacaoDadosContribuintesDTO(validos, pessoas.size() - validos);
    }

    /**
     * A blank CPF/CNPJ (null, empty or only spaces) gets the "sem CPF/CNPJ" text; otherwise the
     * stored value is quoted in the message.
     */
    private static String mensagemInvalida(Pessoa pessoa) {
        return StringUtils.isBlank(pessoa.getCnpjCpf())
                ? String.format("Contribuinte %d sem CPF/CNPJ informado.", pessoa.getId())
                : String.format("Contribuinte %d com CPF/CNPJ inválido: %s.", pessoa.getId(), pessoa.getCnpjCpf());
    }
}
